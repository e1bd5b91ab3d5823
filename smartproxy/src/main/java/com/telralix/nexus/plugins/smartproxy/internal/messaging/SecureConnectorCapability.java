/*
 * Capability that, while active, adds an SSL transport connector to the embedded broker, requires
 * client authentication on it, and registers an advertised URI with the handshake server.
 * Activation needs an active messaging capability, and the capability is passivated during
 * updates, so a configuration change removes the connector and then adds it again. The real listen
 * URI comes from the bound connector, not from the configuration, which matters when the
 * configured port is 0. onPassivate undoes the registration and removes the connector, while stop
 * only stops the connector and is called from the shutdown event inspector.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.internal.Uris;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeServer;

import java.net.URI;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.transport.tcp.SslTransportServer;
import org.apache.activemq.util.ServiceStopper;
import org.jetbrains.annotations.NonNls;
import javax.annotation.Nullable;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.common.NameValue;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Maintains an SSL connection to accept connections from remote clients.
 */
@Named(SecureConnectorCapabilityDescriptor.TYPE_ID)
public class SecureConnectorCapability
    extends CapabilitySupport<SecureConnectorCapabilityConfiguration>
{
  /**
   * Prefix for the transport-options placeholder, completed in the constructor as
   * "${smartproxy.secureConnectorCapability.transportOptions}".
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.secureConnectorCapability";

  private static final Messages messages = I18N.create(Messages.class);

  private final MessagingSystem messaging;

  private final HandshakeServer handshakeServer;

  /**
   * Options added to every listen URI; needClientAuth is always present and true.
   */
  @NonNls
  private Map<Object,Object> transportOptions;

  /**
   * Assigned only after the client-auth check in onActivate succeeds.
   */
  private TransportConnector connector;

  private URI listenUri;

  private URI advertiseUri;

  @Inject
  public SecureConnectorCapability(final MessagingSystem messaging,
                                   final HandshakeServer handshakeServer,
                                   final @Named(CPREFIX + ".transportOptions}") @Nullable String transportOptions)
  {
    this.messaging = checkNotNull(messaging);
    this.handshakeServer = checkNotNull(handshakeServer);

    this.transportOptions = Maps.newHashMap();
    if (transportOptions != null) {
      this.transportOptions.putAll(NameValue.decode(",|&", transportOptions, true));
    }
    // Put after the configured options are copied, so it overrides any needClientAuth value the
    // configuration supplied.
    this.transportOptions.put("needClientAuth", NameValue.TRUE);
    log.debug("Transport options: {}", this.transportOptions);
  }

  public URI getListenUri() {
    return listenUri;
  }

  public URI getAdvertiseUri() {
    return advertiseUri;
  }

  @Override
  protected SecureConnectorCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new SecureConnectorCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final SecureConnectorCapabilityConfiguration config) throws Exception {
    // setup listen address
    int port = config.getPort();
    String address = config.getAddress();
    URI uri = Uris.create(Uris.create("ssl", address, port), transportOptions);
    log.debug("Adding secure connector for URI: {}", uri);
    TransportConnector connector = messaging.addSslConnector(uri);

    // Confirms the running server really requires client certificates; otherwise the connector is
    // removed from the broker and activation fails, so no connector without client authentication
    // stays registered.
    SslTransportServer server = (SslTransportServer) connector.getServer();
    if (!server.getNeedClientAuth()) {
      messaging.getBrokerService().removeConnector(connector);
      throw new IllegalStateException("Transport not configured w/needClientAuth");
    }
    this.connector = connector;

    // The URI reported by the bound connector is used so a configured port of 0 becomes the actual
    // port. Only scheme, host and port are kept, which drops the transport options from listenUri.
    URI connectUri = connector.getConnectUri();
    listenUri = Uris.create(connectUri.getScheme(), connectUri.getHost(), connectUri.getPort());

    log.info("Listen URI: {}", listenUri);

    // setup advertise address
    advertiseUri = config.getAdvertiseUri();
    // With no advertise URI configured, remote clients are given the listen URI itself.
    if (advertiseUri == null) {
      advertiseUri = listenUri;
    }

    log.info("Advertise URI: {}", advertiseUri);
    handshakeServer.addAdvertisedUri(advertiseUri);
  }

  @Override
  protected void onPassivate(final SecureConnectorCapabilityConfiguration config) throws Exception {
    // The advertised URI is removed from the handshake server before the field is cleared, because
    // the removal needs the same value that was added.
    handshakeServer.removeAdvertisedUri(advertiseUri);
    listenUri = null;
    advertiseUri = null;

    if (connector != null) {
      messaging.getBrokerService().removeConnector(connector);
    }
  }

  /**
   * Stops the connector through ServiceStopper, which collects any failure and rethrows the first
   * one. It neither removes the connector from the broker nor unregisters the advertised URI.
   */
  public void stop() throws Exception {
    if (connector != null) {
      log.debug("Stopping");
      ServiceStopper stopper = new ServiceStopper();
      stopper.stop(connector);
      stopper.throwFirstException();
    }
  }

  @Override
  public Condition activationCondition() {
    // Both conditions must hold: a messaging capability is active, and this capability is
    // passivated while its configuration is being updated.
    return conditions().logical().and(
        conditions().capabilities().capabilityOfTypeActive(MessagingCapabilityDescriptor.TYPE),
        conditions().capabilities().passivateCapabilityDuringUpdate()
    );
  }

  @Override
  protected String renderDescription() throws Exception {
    return messages.description(getConfig().getAddress(), getConfig().getPort());
  }

  @Override
  protected String renderStatus() throws Exception {
    // No status is shown while inactive; when active, the status template gets the URIs and the
    // connector.
    if (!context().isActive()) {
      return null;
    }
    return render("smartproxy.messaging.secure-connector-status.vm",
        new TemplateParameters()
            .set("listenUri", listenUri)
            .set("advertiseUri", advertiseUri)
            .set("connector", connector)
    );
  }

  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("ssl://%s:%s")
    String description(String address, int port);
  }
}
