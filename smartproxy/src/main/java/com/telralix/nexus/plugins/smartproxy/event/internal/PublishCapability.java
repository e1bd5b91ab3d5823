/*
 * Links a publish capability for one repository to the event publisher and the feed recorder.
 * Activation enables publishing for the configured repository and sets its feed from the
 * configuration flag; passivation disables both. The capability activates only while a connector
 * or secure connector capability is active and the repository is in service, is passivated during
 * updates, and stays valid while the repository exists.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.event.EventPublisher;
import com.telralix.nexus.plugins.smartproxy.event.feed.EventFeedRecorder;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.ConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityDescriptor;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.support.condition.RepositoryConditions;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Publish capability.
 */
@Named(PublishCapabilityDescriptor.TYPE_ID)
public class PublishCapability
    extends CapabilitySupport<PublishCapabilityConfiguration>
{
  private static final Messages messages = I18N.create(Messages.class);
  
  private final EventPublisher publisher;

  private final EventFeedRecorder eventFeedRecorder;

  @Inject
  public PublishCapability(final EventPublisher publisher, final EventFeedRecorder eventFeedRecorder) {
    this.publisher = checkNotNull(publisher);
    this.eventFeedRecorder = checkNotNull(eventFeedRecorder);
  }

  @Override
  protected PublishCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new PublishCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final PublishCapabilityConfiguration config) throws Exception {
    // Publishing is enabled before the feed, and the feed follows isFeedEnabled.
    enable(true);
    eventFeedRecorder.enable(config.getRepositoryId(), config.isFeedEnabled());
  }

  @Override
  protected void onPassivate(final PublishCapabilityConfiguration config) throws Exception {
    enable(false);
    // The feed is forced off on passivation whatever the configuration says.
    eventFeedRecorder.enable(config.getRepositoryId(), false);
  }

  private void enable(final boolean flag) {
    // Uses getConfig rather than a parameter, so it needs the capability to be configured.
    publisher.enable(getConfig().getRepositoryId(), flag);
  }

  @Override
  public Condition activationCondition() {
    // All three must hold: either connector type active, the repository in service, and no update
    // in progress.
    return conditions().logical().and(
        conditions().logical().or(
            conditions().capabilities().capabilityOfTypeActive(ConnectorCapabilityDescriptor.TYPE),
            conditions().capabilities().capabilityOfTypeActive(SecureConnectorCapabilityDescriptor.TYPE)
        ),
        conditions().repository().repositoryIsInService(new RepositoryConditions.RepositoryId()
        {
          @Override
          public String get() {
            // Returns null while unconfigured, so the condition has no repository id to check yet.
            return isConfigured() ? getConfig().getRepositoryId() : null;
          }
        }),
        conditions().capabilities().passivateCapabilityDuringUpdate()
    );
  }

  @Override
  public Condition validityCondition() {
    return conditions().repository().repositoryExists(new RepositoryConditions.RepositoryId()
    {
      @Override
      public String get() {
        // Same null-when-unconfigured rule as in activationCondition.
        return isConfigured() ? getConfig().getRepositoryId() : null;
      }
    });
  }

  @Override
  protected String renderDescription() throws Exception {
    // Description is the repository id alone, through the "%s" default message.
    return messages.description(getConfig().getRepositoryId());
  }

  /**
   * {@link PublishCapability} message bundle.
   */
  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("%s")
    String description(String repositoryId);
  }
}
