/*
 * Two nodes from the Nodes rule: A with hosted R and B with proxy P of R. The test installs each
 * node's identity certificate as a trust capability on the other, enables A's secure connector,
 * publishes R and subscribes P with preemptive fetch and delete. After waiting for the
 * subscription to report CONNECTED, it creates, updates and deletes one item on A over HTTP and
 * polls B's storage or content until each change shows. Every wait shares await's 30-second limit
 * and 100 ms polling.
 */
package com.telralix.nexus.plugins.smartproxy.event;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telralix.nexus.plugins.smartproxy.Nodes;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapability;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;
import host.Host;
import org.junit.Rule;
import org.junit.Test;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

import static com.telralix.nexus.plugins.smartproxy.Nodes.call;
import static com.telralix.nexus.plugins.smartproxy.Nodes.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

/**
 * Two nodes trusting each other: B's proxy P subscribes to A's published hosted R, and follows what
 * is deployed, updated and deleted there.
 */
public class SubscribeTest
{
  @Rule
  public Nodes nodes = new Nodes();

  @Test
  public void proxyFollowsPublishedRepository() throws Exception {
    Host a = nodes.node("a", "R.type=hosted\n");
    String r = content(a, "R");
    Host b = nodes.node("b", "P.type=proxy\nP.remoteUrl=" + r + "/\n");
    String p = content(b, "P");
    // B's stored copy of the item, so a fetch nobody requested can be seen on disk.
    Path copy = nodes.getRoot().toPath().resolve("b/storage/P/g/x.jar");

    capability(a, "POST", "?type=smartproxy.security.trust", "certificate=" + pem(b));
    capability(b, "POST", "?type=smartproxy.security.trust", "certificate=" + pem(a));
    // The secure connector already exists on A without being added here, so its id is taken from
    // the listing before enabling it with an address.
    String connector = find(capability(a, "GET", "", null), "id=\"([^\"]+)\" type=\"smartproxy.messaging.secure-connector\"");
    capability(a, "PUT", "/" + connector + "?enabled=true", "address=127.0.0.1");
    capability(a, "POST", "?type=smartproxy.event.publish", "repository=R");
    // This 404 plants the miss on B that the later created event has to clear.
    assertEquals("404", call("GET", p + "/g/x.jar", null).substring(0, 3));
    String subscribe = find(capability(b, "POST", "?type=smartproxy.event.subscribe",
        "repository=P&preemptiveFetch=true&delete=true"), "id=\"([^\"]+)\"");
    // Changes made before the subscription connects would produce events it never sees, so the
    // test waits for CONNECTED first.
    await(() -> capability(b, "GET", "/" + subscribe, null).contains("CONNECTED"));

    // created: B's miss is forgotten and the item fetched without a client asking
    call("PUT", r + "/g/x.jar", "one");
    // The content is compared, not just existence, since the file could appear before its bytes
    // are complete.
    await(() -> Files.exists(copy) && Files.readString(copy).equals("one"));

    // updated: B's copy expired (and fetched again)
    call("PUT", r + "/g/x.jar", "two");
    // Checked over HTTP rather than on disk, because an expired copy is fetched again only when P
    // is asked for it.
    await(() -> call("GET", p + "/g/x.jar", null).equals("200 two"));

    // deleted: B's copy deleted
    call("DELETE", r + "/g/x.jar", null);
    await(() -> !Files.exists(copy));
  }


  private static String pem(final Host host) throws Exception {
    // The identity capability's certificate goes into a form-encoded body, where a raw + would
    // decode as a space, so each + is sent as %2B.
    return host.getInjector().getInstance(CapabilityRegistry.class)
        .get(capabilities().withType(IdentityCapabilityDescriptor.TYPE)).iterator().next()
        .capabilityAs(IdentityCapability.class).certificateAsPem().replace("+", "%2B");
  }


  private static String capability(final Host host, final String method, final String path, final String body)
      throws Exception
  {
    String response = call(method, "http://127.0.0.1:" + host.getPort() + "/service/local/host/capabilities" + path, body);
    // Any 2xx status passes; the full status-and-body string is the failure message.
    assertTrue(response, response.startsWith("20"));
    return response;
  }

  private static String find(final String text, final String regex) {
    Matcher matcher = Pattern.compile(regex).matcher(text);
    assertTrue(text, matcher.find());
    // Group 1 of the first match; the text is the failure message when nothing matches.
    return matcher.group(1);
  }

  private static void await(final Callable<Boolean> condition) throws Exception {
    // The condition runs before each 100 ms sleep, so one already true returns at once; exceptions
    // from it propagate out.
    long end = System.currentTimeMillis() + 30_000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(100);
    }
  }

}
