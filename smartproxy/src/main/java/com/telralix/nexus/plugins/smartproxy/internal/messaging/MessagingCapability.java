/*
 * Ties the embedded MessagingSystem's lifecycle to a capability: activation starts it and
 * passivation stops it. It may activate only while an identity capability is active. Connector
 * capabilities in turn wait for this type to be active, which gives the start order identity, then
 * messaging, then connectors. Because it is passivated during updates, a configuration change
 * stops and restarts the system.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Messaging capability.
 */
@Named(MessagingCapabilityDescriptor.TYPE_ID)
public class MessagingCapability
    extends CapabilitySupport<MessagingCapabilityConfiguration>
{
  private static final Messages messages = I18N.create(Messages.class);

  private final MessagingSystem messaging;

  @Inject
  public MessagingCapability(final MessagingSystem messaging) {
    this.messaging = checkNotNull(messaging);
  }

  @Override
  protected MessagingCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new MessagingCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final MessagingCapabilityConfiguration config) throws Exception {
    // Exceptions from start propagate out of onActivate to the capability framework.
    messaging.start();
  }

  @Override
  protected void onPassivate(final MessagingCapabilityConfiguration config) throws Exception {
    messaging.stop();
  }

  @Override
  public Condition activationCondition() {
    return conditions().logical().and(
        conditions().capabilities().capabilityOfTypeActive(IdentityCapabilityDescriptor.TYPE),
        conditions().capabilities().passivateCapabilityDuringUpdate()
    );
  }

  @Override
  protected String renderDescription() throws Exception {
    if (context().isActive()) {
      // The broker id is read only while active, after start has run; an inactive capability shows
      // no description.
      return messages.description(messaging.getBrokerService().getBroker().getBrokerId().toString());
    }
    return null;
  }

  @Override
  protected String renderStatus() throws Exception {
    if (!context().isActive()) {
      return null;
    }
    // The status template receives the whole broker service and is skipped while the capability is
    // inactive.
    return render(
        "smartproxy.messaging-status.vm",
        new TemplateParameters()
            .set("service", messaging.getBrokerService())
    );
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("%s")
    String description(String brokerId);
  }
}
