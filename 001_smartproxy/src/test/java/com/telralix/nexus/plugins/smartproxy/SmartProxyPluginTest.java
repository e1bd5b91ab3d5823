package com.telralix.nexus.plugins.smartproxy;

import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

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
}
