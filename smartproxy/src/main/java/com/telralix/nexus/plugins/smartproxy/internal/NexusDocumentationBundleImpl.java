/*
 * Registers the Smart Proxy plugin's API documentation bundle as a singleton bound only as
 * NexusResourceBundle, passing the plugin to the support base and supplying its description from a
 * localized message bundle.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.telralix.nexus.pluginkit.support.NexusDocumentationBundleSupport;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.NexusResourceBundle;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * Implementation of {@link NexusResourceBundle} for Java API documentation.
 */
@Named
@Singleton
@Typed(NexusResourceBundle.class)
public class NexusDocumentationBundleImpl
  extends NexusDocumentationBundleSupport
{
  /**
   * Shared by all instances; I18N.create builds the Messages implementation once, when the class
   * is initialized.
   */
  private static final Messages messages = I18N.create(Messages.class);

  @Inject
  public NexusDocumentationBundleImpl(final SmartProxyPlugin plugin) {
    super(plugin);
  }

  private static interface Messages
    extends MessageBundle
  {
    @DefaultMessage("Smart Proxy Plugin API")
    String description();
  }

  @Override
  public String getDescription() {
    return messages.description();
  }
}
