/*
 * Registers the plugin's REST API documentation with Nexus. The bundle is identified by the
 * injected plugin's id and described by a localizable message.
 */
package com.telralix.nexus.plugins.smartproxy.ui;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;
import org.sonatype.nexus.plugins.rest.NexusResourceBundle;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * {@link SmartProxyPlugin} REST API documentation bundle component.
 *
 * @see SmartProxyPlugin
 */

@Named
@Singleton
@Typed(NexusResourceBundle.class)
public class NexusDocumentationBundleImpl
    extends AbstractDocumentationNexusResourceBundle
{
  /**
   * The message proxy is created once and shared by all instances.
   */
  private static final Messages messages = I18N.create(Messages.class);

  private final SmartProxyPlugin owner;

  @Inject
  public NexusDocumentationBundleImpl(final SmartProxyPlugin owner) {
    // A missing plugin fails fast at construction instead of on the first getPluginId call.
    this.owner = Preconditions.checkNotNull(owner);
  }

  @Override
  public String getPluginId() {
    return owner.getId();
  }

  @Override
  public String getDescription() {
    return messages.description();
  }

  /**
   * I18N messages.
   */
  private interface Messages
      extends MessageBundle
  {
    /**
     * This text is the default, used when no localized message replaces it.
     */
    @DefaultMessage("Smart Proxy Plugin API")
    String description();
  }
}
