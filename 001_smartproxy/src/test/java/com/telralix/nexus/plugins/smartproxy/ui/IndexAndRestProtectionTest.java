package com.telralix.nexus.plugins.smartproxy.ui;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;
import host.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The index page carries the plug-in's UI script; REST calls need the node's user.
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
  public void indexPageCarriesPluginScriptWithVersion() throws Exception {
    HttpURLConnection index = open("/", null);
    String page = new String(index.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    SmartProxyPlugin plugin = host.getInjector().getInstance(SmartProxyPlugin.class);
    assertTrue(page, page.contains("<script src=\"static/js/nexus-smartproxy-plugin-all.js?v=" + plugin.getVersion()));
  }

  @Test
  public void restCallWithoutCredentialsIsRefused() throws Exception {
    assertEquals(401, open("/service/local/smartproxy/settings", null).getResponseCode());
    assertEquals(401, open("/service/local/smartproxy/settings", "admin:wrong").getResponseCode());
    assertEquals(200, open("/service/local/smartproxy/settings", "admin:admin123").getResponseCode());
  }

  private HttpURLConnection open(final String path, final String user) throws Exception {
    HttpURLConnection connection =
        (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + path).openConnection();
    if (user != null) {
      connection.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
    }
    return connection;
  }
}
