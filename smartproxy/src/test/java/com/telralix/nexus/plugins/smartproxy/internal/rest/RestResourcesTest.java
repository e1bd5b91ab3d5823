/*
 * Each test runs against a fresh host that holds a hosted repository R and a proxy repository P.
 * The tests call the plug-in's REST resources under /service/local/smartproxy with basic
 * authentication and XML bodies. Every reply is folded into one string of the status code, a space
 * and the body, so one assertion can check both. Small helpers build the request envelopes and
 * pull single element values out of replies. The tests cover the node's settings and secure
 * connector, the trusted-key lifecycle, certificate parsing and per-repository publish and
 * subscribe.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plug-in's REST resources over the host's HTTP dispatch, XML in and out.
 */
public class RestResourcesTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  @Before
  public void start() throws Exception {
    Path conf = Files.createDirectories(work.getRoot().toPath().resolve("conf"));
    // R is hosted and P is a proxy, which needs a remote URL to be defined at all.
    Files.writeString(conf.resolve("repositories.properties"),
        "R.type=hosted\nP.type=proxy\nP.remoteUrl=http://127.0.0.1:9/content/repositories/R/\n");
    host = new Host(work.getRoot(), 0).start();
  }

  @After
  public void stop() {
    host.stop();
  }

  @Test
  public void settingsShowIdentityAndChangeTheSecureConnector() throws Exception {
    String settings = call("GET", "settings", null);
    // A fresh node already has a certificate and fingerprint, and its secure connector starts
    // disabled.
    assertTrue(settings, settings.startsWith("200 ") && settings.contains("BEGIN CERTIFICATE")
        && settings.contains("<fingerprint>") && settings.contains("<enabled>false</enabled>"));

    int port;
    // Binding port 0 and closing the socket at once yields a port that is free for the connector
    // to bind next.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String changed = call("PUT", "settings", "<settings-request-envelope><data><enabled>true</enabled>"
        + "<host>127.0.0.1</host><port>" + port + "</port></data></settings-request-envelope>");
    // (?s) lets .* cross line breaks, so the status text may sit anywhere in the body, but it must
    // name an ssl URI ending in the chosen port.
    assertTrue(changed, changed.startsWith("200 ") && changed.contains("<port>" + port + "</port>")
        && changed.matches("(?s).*Listening for connections: ssl://[^<]*:" + port + ".*"));
  }

  @Test
  public void trustedKeysAreAddedListedFoundAndManaged() throws Exception {
    // The node's own certificate serves as the trusted key, so the test needs no other PEM.
    String pem = value(call("GET", "settings", null), "pem");
    // The request leaves the id empty; the reply carries the id and fingerprint assigned to the
    // new key.
    String added = call("POST", "trusted-keys", key("", pem, "peer"));
    String id = value(added, "id");
    String fingerprint = value(added, "fingerprint");
    assertTrue(call("GET", "trusted-keys", null).contains("<id>" + id + "</id>"));
    // A PUT on the collection carrying only a fingerprint acts as a lookup: it returns the
    // matching key, and an unknown fingerprint gives 404.
    assertTrue(call("PUT", "trusted-keys", key(fingerprint, "", "")).contains("<id>" + id + "</id>"));
    assertEquals("404", code(call("PUT", "trusted-keys", key("00:11", "", ""))));

    assertTrue(call("PUT", "trusted-keys/" + id, key("", pem, "renamed")).contains("<description>renamed"));
    assertTrue(call("GET", "trusted-keys/" + id, null).contains("<description>renamed"));

    // disabled through the host's capability endpoint: found, but inactive
    http("PUT", "/service/local/host/capabilities/" + id + "?enabled=false",
        "certificate=" + URLEncoder.encode(pem, StandardCharsets.UTF_8));
    // The disable above targets the key's id, so this relies on a trusted key's id also being its
    // capability id; the lookup must now refuse the key with 400.
    String inactive = call("PUT", "trusted-keys", key(fingerprint, "", ""));
    assertTrue(inactive, inactive.startsWith("400 ") && inactive.contains("not active"));

    // After the delete, reading or updating the same id both give 404.
    assertEquals("204", code(call("DELETE", "trusted-keys/" + id, null)));
    assertEquals("404", code(call("GET", "trusted-keys/" + id, null)));
    assertEquals("404", code(call("PUT", "trusted-keys/" + id, key("", pem, "gone"))));
  }

  @Test
  public void certificateDetailIsTheCertificateTextAndABadPemIsRefused() throws Exception {
    String pem = value(call("GET", "settings", null), "pem");
    // The detail is the certificate rendered as text, recognised here by its subject line.
    String detail = call("PUT", "certificate-detail", "<certificate-detail-request><pem>" + pem
        + "</pem></certificate-detail-request>");
    assertTrue(detail, detail.startsWith("200 ") && detail.contains("Subject: CN="));
    String bad = call("PUT", "certificate-detail", "<certificate-detail-request><pem>nope</pem></certificate-detail-request>");
    // A bad PEM is a 400 validation error keyed to the certificate field, not a server error.
    assertTrue(bad, bad.startsWith("400 ") && bad.contains("<key>certificate</key>")
        && bad.contains("Invalid PEM formatted certificate"));
  }

  @Test
  public void publishAndSubscribeAreConfiguredPerRepository() throws Exception {
    assertTrue(call("GET", "pub-sub/R", null).contains("<publish>false</publish>"));
    String r = call("PUT", "pub-sub/R", pubSub(true, true));
    // a hosted repository does not subscribe; publishing waits for a connector
    assertTrue(r, r.contains("<publish>true</publish>") && r.contains("<subscribe>false</subscribe>")
        && r.contains("<publishStatus>Publishing not active due to: "));
    assertTrue(call("PUT", "pub-sub/R", pubSub(false, false)).contains("<publish>false</publish>"));
    // P, a proxy, accepts the subscription, which reports not connected because no connector was
    // added.
    String p = call("PUT", "pub-sub/P", pubSub(false, true));
    assertTrue(p, p.contains("<subscribe>true</subscribe>") && p.contains("<preemptiveFetch>true</preemptiveFetch>")
        && p.contains("<subscriptionStatus>Not connected"));
    // An unknown repository id gives 404.
    assertEquals("404", code(call("GET", "pub-sub/nope", null)));
  }

  /**
   * Builds the publish/subscribe envelope; preemptiveFetch is always sent as true.
   */
  private static String pubSub(final boolean publish, final boolean subscribe) {
    return "<configure-publish-subscribe-request-envelope><data><publish>" + publish + "</publish><subscribe>"
        + subscribe + "</subscribe><preemptiveFetch>true</preemptiveFetch></data></configure-publish-subscribe-request-envelope>";
  }

  /**
   * Empty arguments give empty elements, for requests that carry only a certificate or only a
   * fingerprint.
   */
  private static String key(final String id, final String certificate, final String description) {
    return "<trusted-key-request-envelope><data><id>" + id + "</id><certificate>" + certificate
        + "</certificate><description>" + description + "</description></data></trusted-key-request-envelope>";
  }

  /**
   * Returns the text of the first such element; [^<]* stops at the next tag, and a missing element
   * fails the test with the whole reply as its message.
   */
  private static String value(final String xml, final String element) {
    Matcher matcher = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
    assertTrue(xml, matcher.find());
    return matcher.group(1);
  }

  /**
   * The first three characters of a reply built by http, which are the status code.
   */
  private static String code(final String response) {
    return response.substring(0, 3);
  }

  private String call(final String method, final String resource, final String body) throws Exception {
    return http(method, "/service/local/smartproxy/" + resource, body);
  }

  /**
   * Sends as the admin user with basic authentication; a null body sends a request with no body.
   */
  private String http(final String method, final String path, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path))
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin123".getBytes()))
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
    var response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }
}
