/*
 * Ties an event subscription for one proxy repository to the capability lifecycle: activation
 * subscribes through the injected EventSubscriber with the current configuration, and passivation
 * cancels that subscription and clears it. Activation requires the messaging capability to be
 * active and the configured repository to be in service and not blocked, and the capability is
 * passivated while it is being updated; validity requires that the repository exists. While the
 * capability is active, its status page is rendered from a template. The template reads handshake
 * and connection details through StatusHelper, which wraps the ConnectionMonitor that
 * ConnectionManager returns for the repository.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.event.EventSubscriber;
import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import org.sonatype.sisu.goodies.template.TemplateParameters;
import org.sonatype.sisu.goodies.template.TemplateThrowableAdapter;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionMonitor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingCapabilityDescriptor;

import java.net.URI;
import java.security.cert.Certificate;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.support.condition.RepositoryConditions;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * Capability to subscribe to events.
 */
@Named(SubscribeCapabilityDescriptor.TYPE_ID)
public class SubscribeCapability
    extends CapabilitySupport<SubscribeCapabilityConfiguration>
{
  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("%s")
    String description(final String repositoryId);
  }

  /**
   * Its single default message is "%s", so the description is just the repository id.
   */
  private static final Messages messages = I18N.create(Messages.class);

  private final EventSubscriber subscriber;

  private final ConnectionManager connectionManager;

  /**
   * Set by onActivate and cleared by onPassivate, so it is non-null only while a subscription is
   * held; onPassivate depends on an earlier successful onActivate.
   */
  private EventSubscriber.Subscription subscription;

  @Inject
  public SubscribeCapability(final EventSubscriber subscriber,
                             final ConnectionManager connectionManager)
  {
    this.subscriber = Preconditions.checkNotNull(subscriber);
    this.connectionManager = Preconditions.checkNotNull(connectionManager);
  }

  @Override
  protected SubscribeCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new SubscribeCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final SubscribeCapabilityConfiguration config) throws Exception {
    // The configuration object is passed directly as the subscriber's settings, because
    // SubscribeCapabilityConfiguration implements EventSubscriber.Configuration.
    subscription = subscriber.subscribe(getConfig());
    log.debug("Subscription: {}", subscription);
  }

  @Override
  protected void onPassivate(final SubscribeCapabilityConfiguration config) throws Exception {
    subscription.cancel();
    // Dropping the cancelled subscription means the next activation starts from a null field.
    subscription = null;
  }

  @Override
  public Condition activationCondition() {
    // Every condition in the and must hold for activation, so losing any one of them (messaging
    // inactive, repository out of service or blocked, an update in progress) passivates the
    // capability.
    return conditions()
        .logical()
        .and(
            // require messaging is active
            conditions().capabilities().capabilityOfTypeActive(MessagingCapabilityDescriptor.TYPE),

            conditions().repository().repositoryIsInService(new RepositoryConditions.RepositoryId()
            {
              @Override
              public String get() {
                // Guarded by isConfigured() so no repository id is read before a configuration
                // exists; the id is looked up on each call rather than captured, so an updated
                // configuration's repository is used.
                return isConfigured() ? getConfig().getRepositoryId() : null;
              }
            }),

            conditions().repository().repositoryIsNotBlocked(new RepositoryConditions.RepositoryId()
            {
              @Override
              public String get() {
                // Same lookup as the in-service check, kept separate so each condition reads the
                // current id.
                return isConfigured() ? getConfig().getRepositoryId() : null;
              }
            }),

            // passivate if updated
            conditions().capabilities().passivateCapabilityDuringUpdate(context().id())
        );
  }

  @Override
  public Condition validityCondition() {
    return conditions()
        .repository().repositoryExists
            (
                new RepositoryConditions.RepositoryId()
                {
                  @Override
                  public String get() {
                    // Same guarded lookup; validity follows whichever repository the current
                    // configuration names.
                    return isConfigured() ? getConfig().getRepositoryId() : null;
                  }
                }
            )
        ;
  }

  @Override
  protected String renderDescription() throws Exception {
    return messages.description(getConfig().getRepositoryId());
  }

  /**
   * Helper class for the status page template.
   */
  public static class StatusHelper
      extends ComponentSupport
  {
    private final ConnectionMonitor monitor;

    /**
     * Private, so instances come only from renderStatus, each wrapping the monitor for the
     * configured repository.
     */
    private StatusHelper(final ConnectionMonitor monitor) {
      this.monitor = monitor;
    }

    public boolean hasHandshake() {
      // An IllegalStateException from the monitor is treated the same as having no handshake, so
      // the template sees false instead of an error.
      try {
        return monitor.getHandshake() != null;
      }
      catch (IllegalStateException e) {
        return false;
      }
    }

    public boolean hasSharedConnection() {
      // Mirrors hasHandshake: an IllegalStateException from the monitor counts as no shared
      // connection.
      try {
        return monitor.getSharedConnection() != null;
      }
      catch (IllegalStateException e) {
        return false;
      }
    }

    public String getMonitorState() {
      // Unlike the other getters, this has no guard and goes straight to the monitor's state.
      return monitor.getState().toString();
    }

    public String getHandshakeStatus() {
        // Each handshake getter checks hasHandshake() first and returns null when there is none,
        // so the template can test each value for null.
        return hasHandshake() ? monitor.getHandshake().getStatus().toString() : null;
    }

    public String getRemoteNodeId() {
      return hasHandshake() ? monitor.getHandshake().getNode() : null;
    }

    public String getRemoteRepositoryId() {
      return hasHandshake() ? monitor.getHandshake().getRepository() : null;
    }

    public TemplateThrowableAdapter getHandshakeFailure() {
      // An adapter is built only when a handshake exists and it recorded a failure; otherwise
      // null.
      if (hasHandshake() && monitor.getHandshake().getFailure() != null) {
        return new TemplateThrowableAdapter(monitor.getHandshake().getFailure());
      }
      return null;
    }

    public Certificate getRemoteCertificate() {
      return hasHandshake() ? monitor.getHandshake().getCertificate() : null;
    }

    public String getRemoteCertificatePem() {
      return hasHandshake() ? monitor.getHandshake().getCertificatePem() : null;
    }

    public String getRemoteCertificateFingerprint() {
      return hasHandshake() ? monitor.getHandshake().getCertificateFingerprint() : null;
    }

    public URI getRemoteConnectionUri() {
      return hasHandshake() ? monitor.getHandshake().getUri() : null;
    }

    public TemplateThrowableAdapter getSharedConnectionFailure() {
      // Read straight from the monitor, independent of any handshake, so a failure can be shown
      // even when no handshake was recorded.
      Throwable cause = monitor.getLastConnectionFailure();
      if (cause != null) {
        return new TemplateThrowableAdapter(cause);
      }
      return null;
    }

    public String getSharedConnectionDetail() {
      // hasSharedConnection and the second getSharedConnection call are separate calls, so the
      // second one can still throw.
      try {
        return hasSharedConnection() ? monitor.getSharedConnection().getConnection().toString() : null;
      }
      catch (IllegalStateException e) {
        return null;
      }
    }
  }

  @Override
  protected String renderStatus() throws Exception {
    // status is only rendered while the capability is active

    if (!context().isActive()) {
      return null;
    }

    // The monitor is looked up by the configured repository id each time the status is rendered.
    ConnectionMonitor monitor = connectionManager.getMonitor(getConfig().getRepositoryId());

    // The template reaches every status value through the object bound under the name "helper".
    return render("subscribe-status.vm", new TemplateParameters().set("helper", new StatusHelper(monitor)));
  }
}
