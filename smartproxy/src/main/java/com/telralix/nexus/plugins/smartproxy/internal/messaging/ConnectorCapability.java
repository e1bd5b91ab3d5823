/*
 * Binds a broker transport connector to a capability's lifecycle. Activation adds a connector for
 * the configured URI to the broker that MessagingSystem owns and, when advertising is on,
 * registers a URI with the handshake server; passivation undoes both. The computed listen and
 * advertise URIs are kept in fields that the getters and the status template read, and passivation
 * sets them back to null. Activation waits for an active messaging capability, and updates
 * passivate this capability so that reconfiguring it repeats the add and remove steps.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.internal.Uris;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeServer;

import java.net.URI;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.util.ServiceStopper;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link ConnectorCapabilityConfiguration} capability.
 */
@Named(ConnectorCapabilityDescriptor.TYPE_ID)
public class ConnectorCapability
    extends CapabilitySupport<ConnectorCapabilityConfiguration>
{
  private static final Messages messages = I18N.create(Messages.class);

  private final MessagingSystem messaging;

  private final HandshakeServer handshakeServer;

  private TransportConnector connector;

  private URI listenUri;

  private URI advertiseUri;

  @Inject
  public ConnectorCapability(final MessagingSystem messaging, final HandshakeServer handshakeServer) {
    this.messaging = checkNotNull(messaging);
    this.handshakeServer = checkNotNull(handshakeServer);
  }

  @Override
  protected ConnectorCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new ConnectorCapabilityConfiguration(properties);
  }

  public URI getListenUri() {
    return listenUri;
  }

  public URI getAdvertiseUri() {
    return advertiseUri;
  }

  @Override
  protected void onActivate(final ConnectorCapabilityConfiguration config) throws Exception {
    URI uri = config.getUri();

    log.debug("Adding connector for URI: {}", uri);
    connector = messaging.getBrokerService().addConnector(uri);
    URI connectUri = connector.getConnectUri();
    // Rebuilds the listen URI from just the scheme, host and port that the connector reports,
    // dropping anything else in its connect URI.
    listenUri = Uris.create(connectUri.getScheme(), connectUri.getHost(), connectUri.getPort());
    log.info("Listen URI: {}", listenUri);

    if (config.isAdvertise()) {
      advertiseUri = config.getAdvertiseUri();
      // With advertising on but no advertise URI configured, clients are given the listen URI
      // instead.
      if (advertiseUri == null) {
        advertiseUri = listenUri;
      }
      log.info("Advertise URI: {}", advertiseUri);
      handshakeServer.addAdvertisedUri(advertiseUri);
    }
  }

  @Override
  protected void onPassivate(final ConnectorCapabilityConfiguration config) throws Exception {
    // Reads the flag from the config passed in, so the URI removed is the one stored during
    // activation.
    if (config.isAdvertise()) {
      handshakeServer.removeAdvertisedUri(advertiseUri);
    }
    listenUri = null;
    advertiseUri = null;
    if (connector != null) {
      messaging.getBrokerService().removeConnector(connector);
    }
  }

  /**
   * Stops the connector, if any.
   */
  public void stop() throws Exception {
    if (connector != null) {
      log.debug("Stopping");
      // ServiceStopper collects failures while stopping; throwFirstException then rethrows the
      // first one, if there is any.
      ServiceStopper stopper = new ServiceStopper();
      stopper.stop(connector);
      stopper.throwFirstException();
    }
  }

  @Override
  public Condition activationCondition() {
    return conditions().logical().and(
        conditions().capabilities().capabilityOfTypeActive(MessagingCapabilityDescriptor.TYPE),
        conditions().capabilities().passivateCapabilityDuringUpdate()
    );
  }

  @Override
  protected String renderDescription() throws Exception {
    return messages.description(getConfig().getUri());
  }

  @Override
  protected String renderStatus() throws Exception {
    // No status is rendered while inactive, since passivation clears the URI fields.
    if (!context().isActive()) {
      return null;
    }
    return render(
        "smartproxy.messaging.connector-status.vm",
        new TemplateParameters()
            .set("listenUri", listenUri)
            .set("advertiseUri", advertiseUri)
            .set("connector", connector)
    );
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("%s")
    String description(URI uri);
  }
}
