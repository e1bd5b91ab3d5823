/*
 * Starts a fresh host for each test with no configuration and queries it over HttpURLConnection.
 * The first test reads the index page and checks that it loads the plug-in's script tagged with
 * the plug-in's version. It then follows the API documentation link and expects a heading for each
 * REST resource URI. The second test checks the REST guard: missing or wrong credentials give 401,
 * and the admin user gets 200. A resource guarded by a permission absent from the static security
 * resource gives 403 even for admin; that resource is the nested Undefined class.
 */
package com.telralix.nexus.plugins.smartproxy.ui;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.inject.Named;

import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;
import com.telralix.nexus.plugins.smartproxy.internal.rest.CertificateDetailPlexusResource;
import com.telralix.nexus.plugins.smartproxy.internal.rest.PublishSubscribePlexusResource;
import com.telralix.nexus.plugins.smartproxy.internal.rest.SettingsPlexusResource;
import com.telralix.nexus.plugins.smartproxy.internal.rest.TrustedKeyPlexusResource;
import com.telralix.nexus.plugins.smartproxy.internal.rest.TrustedKeysPlexusResource;
import host.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Variant;
import org.sonatype.nexus.rest.AbstractNexusPlexusResource;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The index page carries the plug-in's UI script and links its API documentation; REST calls need the
 * node's user.
 */
public class IndexAndRestProtectionTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  @Before
  public void start() throws Exception {
    host = new Host(work.getRoot(), 0).start();
  }

  @After
  public void stop() {
    host.stop();
  }

  @Test
  public void indexPageCarriesPluginScriptWithVersionAndLinksTheApiDocumentation() throws Exception {
    HttpURLConnection index = open("/", null);
    String page = new String(index.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    SmartProxyPlugin plugin = host.getInjector().getInstance(SmartProxyPlugin.class);
    // The version in the query parameter comes from the injected plug-in itself, so the page must
    // name the running version.
    assertTrue(page, page.contains("<script src=\"static/js/nexus-smartproxy-plugin-all.js?v=" + plugin.getVersion()));

    // Keeps only the href of the link labelled Smart Proxy Plugin API and opens it without
    // credentials.
    HttpURLConnection docs = open(page.replaceAll("(?s).*<a href=\"([^\"]+)\">Smart Proxy Plugin API<.*", "$1"), null);
    assertEquals(200, docs.getResponseCode());
    String api = new String(docs.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Each resource's RESOURCE_URI must appear as an h2 heading in the documentation page.
    for (String uri : new String[]{SettingsPlexusResource.RESOURCE_URI, TrustedKeysPlexusResource.RESOURCE_URI,
        TrustedKeyPlexusResource.RESOURCE_URI, CertificateDetailPlexusResource.RESOURCE_URI,
        PublishSubscribePlexusResource.RESOURCE_URI}) {
      assertTrue(uri, api.contains("<h2>" + uri + "</h2>"));
    }
  }

  @Test
  public void restCallWithoutCredentialsOrUndefinedPermissionIsRefused() throws Exception {
    assertEquals(401, open("/service/local/smartproxy/settings", null).getResponseCode());
    assertEquals(401, open("/service/local/smartproxy/settings", "admin:wrong").getResponseCode());
    assertEquals(200, open("/service/local/smartproxy/settings", "admin:admin123").getResponseCode());
    // 403 rather than 401: the credentials are accepted, but the required permission is not
    // granted.
    assertEquals(403, open("/service/local/test/undefined", "admin:admin123").getResponseCode());
  }

  /**
   * Returns the connection unopened; the request goes out when the caller asks for the stream or
   * the response code. The user value takes the form name:password and is sent as UTF-8 basic
   * authentication.
   */
  private HttpURLConnection open(final String path, final String user) throws Exception {
    HttpURLConnection connection =
        (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + path).openConnection();
    if (user != null) {
      connection.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
    }
    return connection;
  }

  /**
   * A resource guarded by a permission that the plug-in's static security resource does not define.
   */
  @Named
  public static class Undefined
      extends AbstractNexusPlexusResource
  {
    @Override
    public String getResourceUri() {
      return "/test/undefined";
    }

    @Override
    public PathProtectionDescriptor getResourceProtection() {
      // authcBasic demands credentials first, then perms requires a permission the javadoc says is
      // not defined, which yields the 403 the test expects.
      return new PathProtectionDescriptor(getResourceUri(), "authcBasic,perms[nexus:smartproxy:undefined]");
    }

    @Override
    public Object get(final Context context, final Request request, final Response response, final Variant variant) {
      // Reached only by a caller holding that permission; the admin request in the test is refused
      // before this method runs.
      return "ok";
    }
  }
}
