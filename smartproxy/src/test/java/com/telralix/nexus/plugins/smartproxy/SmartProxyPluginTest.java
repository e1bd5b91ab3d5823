/*
 * Starts a real host on a temporary folder with port 0 and checks, through its injector, that the
 * plug-in component is wired and that a setting from conf/smartproxy.properties reaches a
 * component already converted into a duration. The host is kept in a field so the @After method
 * can stop it even when an assertion fails; it stays null if start threw.
 */
package com.telralix.nexus.plugins.smartproxy;

import java.nio.file.Files;
import java.nio.file.Path;

import com.telralix.nexus.plugins.smartproxy.internal.handshake.TokenCache;
import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The plug-in loads through the host's start.
 */
public class SmartProxyPluginTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  @After
  public void stop() {
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void loadsThroughTheStart() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    SmartProxyPlugin plugin = host.getInjector().getInstance(SmartProxyPlugin.class);
    assertEquals("nexus-smartproxy-plugin", plugin.getId());
    assertEquals(plugin.getCoordinates().getVersion(), plugin.getVersion());
  }

  @Test
  public void timeSettingReachesComponentConverted() throws Exception {
    Path conf = Files.createDirectories(work.getRoot().toPath().resolve("conf"));
    // Written before the host starts so it is read while booting; 0s turns into a zero expiry for
    // the token cache.
    Files.writeString(conf.resolve("smartproxy.properties"), "smartproxy.tokenCache.expireAfter=0s\n");
    host = new Host(work.getRoot(), 0).start();
    TokenCache tokens = host.getInjector().getInstance(TokenCache.class);
    tokens.add("t");
    Thread.sleep(10);
    // expired at once, where the default keeps a token for two minutes
    assertFalse(tokens.remove("t"));
  }
}
