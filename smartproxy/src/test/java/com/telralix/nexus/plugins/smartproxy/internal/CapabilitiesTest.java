/*
 * Each test starts a host on a temporary folder and drives /service/local/host/capabilities over
 * HTTP with form-encoded bodies, reading results back from the listing with regular expressions.
 * Logging capabilities change the JVM-wide Logback context, so @After stops the host, resets
 * Logback and runs its automatic configuration again before the next test. The tests cover
 * applying logging XML, updating it and reloading it on restart, validator messages for refused or
 * duplicate capabilities, and messaging following the identity capability's activation.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import com.telralix.nexus.plugins.smartproxy.internal.logging.LoggingCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.ConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;
import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Capabilities added, updated and loaded through the host's capability endpoint.
 */
public class CapabilitiesTest
{
  /**
   * A logger name used only here, so the levels set can be read back without disturbing other
   * loggers.
   */
  private static final String LOGGER = "smartproxy.test.logging";

  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  /**
   * The cast holds only when Logback is the SLF4J binding; the context is shared by the whole JVM,
   * hostile to parallel tests.
   */
  private final LoggerContext logback = (LoggerContext) LoggerFactory.getILoggerFactory();

  @After
  public void stop() throws Exception {
    host.stop();
    logback.reset();
    // Loads the default configuration again, so levels set by a capability do not leak into later
    // tests.
    new ContextInitializer(logback).autoConfig();
  }

  @Test
  public void loggingXmlIsAppliedAndAppliedAgainAfterReset() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    // The body is a lone logger element rather than a whole configuration.
    HttpResponse<String> added = send("POST", "?type=" + LoggingCapabilityDescriptor.TYPE_ID, logger("TRACE"));
    assertEquals(added.body(), 201, added.statusCode());
    assertTrue(added.body(), added.body().contains("active=\"true\""));
    assertEquals(Level.TRACE, logback.getLogger(LOGGER).getLevel());
    // the status lists Logback's statuses
    assertTrue(added.body(), added.body().contains("<status>&lt;div style='font-family: monospace;'&gt;"));

    // reset clears every logger's level, so still finding TRACE shows the capability applied its
    // XML again after the reset.
    logback.reset();
    assertEquals(Level.TRACE, logback.getLogger(LOGGER).getLevel());
  }

  @Test
  public void updateAppliesTheNewXmlAndTheCapabilityIsLoadedAgainAtStart() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    send("POST", "?type=" + LoggingCapabilityDescriptor.TYPE_ID, logger("TRACE"));
    String id = id(LoggingCapabilityDescriptor.TYPE_ID);
    // a whole configuration, its root with an attribute, is taken as it is
    String xml = "<configuration debug='false'><logger name='" + LOGGER + "' level='WARN'/></configuration>";
    // An update answers 200; enabled=true goes in the query and the new XML, URL-encoded, in the
    // body.
    assertEquals(200, send("PUT", "/" + id + "?enabled=true", "xml=" + URLEncoder.encode(xml, StandardCharsets.UTF_8)).statusCode());
    assertEquals(Level.WARN, logback.getLogger(LOGGER).getLevel());

    host.stop();
    // Clearing the level before restarting shows WARN comes back from the stored capability, not
    // from the level left in the shared context.
    logback.getLogger(LOGGER).setLevel(null);
    host = new Host(work.getRoot(), 0).start();
    assertTrue(send("GET", "/" + id, "").body().contains("active=\"true\""));
    assertEquals(Level.WARN, logback.getLogger(LOGGER).getLevel());
  }

  @Test
  public void refusedPropertiesAndASecondIdentityOrMessagingAreAnsweredWithTheValidatorsMessages() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    // The URI contains spaces once decoded; the answer is 400 and its message is prefixed with the
    // refused field's name.
    HttpResponse<String> refused = send("POST", "?type=" + ConnectorCapabilityDescriptor.TYPE_ID, "uri=not%20a%20uri");
    assertEquals(400, refused.statusCode());
    assertTrue(refused.body(), refused.body().startsWith("uri: uri is not a valid URI"));
    // the booter added one of each
    for (String type : new String[]{IdentityCapabilityDescriptor.TYPE_ID, MessagingCapabilityDescriptor.TYPE_ID}) {
      // Refused without properties; the message is prefixed with * rather than a field name.
      refused = send("POST", "?type=" + type, "");
      assertEquals(400, refused.statusCode());
      assertEquals("*: A capability of type " + type + " already exists\n", refused.body());
      // Splitting on the type attribute yields one more piece than there are occurrences, e.g. one
      // match gives two pieces, so the listing still holds exactly one.
      assertEquals(1, send("GET", "", "").body().split("type=\"" + type + "\"").length - 1);
    }
    // The refused connector was not stored.
    assertFalse(send("GET", "", "").body().contains(ConnectorCapabilityDescriptor.TYPE_ID));
  }

  @Test
  public void messagingIsActiveOnlyWhileIdentityIs() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    String identity = id(IdentityCapabilityDescriptor.TYPE_ID);
    assertTrue(capability(MessagingCapabilityDescriptor.TYPE_ID).contains("active=\"true\""));

    send("PUT", "/" + identity + "?enabled=false", "");
    String messaging = capability(MessagingCapabilityDescriptor.TYPE_ID);
    assertTrue(messaging, messaging.contains("active=\"false\""));
    // The state text names the identity type as the reason messaging is inactive.
    assertTrue(messaging, messaging.contains("<state>" + IdentityCapabilityDescriptor.TYPE_ID + " is not active</state>"));

    send("PUT", "/" + identity + "?enabled=true", "");
    assertTrue(capability(MessagingCapabilityDescriptor.TYPE_ID).contains("active=\"true\""));
  }

  /**
   * The listed capability of the type.
   */
  private String capability(final String type) throws Exception {
    // The greedy leading .* picks the last capability of the type, and .*? stops at its own
    // closing tag; if none matches, the whole listing comes back unchanged.
    return send("GET", "", "").body().replaceAll("(?s).*(<capability [^>]*type=\"" + type + "\".*?</capability>).*", "$1");
  }

  private String id(final String type) throws Exception {
    // Reads the id attribute from the element that capability() returned.
    return capability(type).replaceAll("(?s)<capability id=\"([^\"]+)\".*", "$1");
  }

  private static String logger(final String level) {
    return "xml=" + URLEncoder.encode("<logger name='" + LOGGER + "' level='" + level + "'/>", StandardCharsets.UTF_8);
  }

  private HttpResponse<String> send(final String method, final String path, final String body) throws Exception {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
        URI.create("http://127.0.0.1:" + host.getPort() + "/service/local/host/capabilities" + path))
        .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }
}
