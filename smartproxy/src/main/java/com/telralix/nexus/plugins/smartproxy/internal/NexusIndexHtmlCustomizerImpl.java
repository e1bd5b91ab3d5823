/*
 * Plugs the Smart Proxy plugin into the index page as a singleton NexusIndexHtmlCustomizer,
 * handing the plugin to the support base and turning on its script and style flags in the
 * constructor so both are set before first use.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.telralix.nexus.pluginkit.support.NexusIndexHtmlCustomizerSupport;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.NexusIndexHtmlCustomizer;

/**
 * Implementation of {@link NexusIndexHtmlCustomizer}.
 */
@Named
@Singleton
@Typed(NexusIndexHtmlCustomizer.class)
public class NexusIndexHtmlCustomizerImpl
  extends NexusIndexHtmlCustomizerSupport
{
  @Inject
  public NexusIndexHtmlCustomizerImpl(final SmartProxyPlugin plugin) {
    super(plugin);
    setIncludeScript(true);
    setIncludeStyle(true);
  }
}
