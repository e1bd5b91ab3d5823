/*
 * Runs an embedded ActiveMQ broker named after the local node, and gives callers an in-VM
 * connection factory to it, SSL connection factories for remote brokers, and SSL connectors on the
 * local broker. Option strings from configuration are parsed once in the constructor and later
 * resolved onto the local VM connector URI or onto each remote URI. doStart creates and starts the
 * broker before building the local factory from its VM connector URI, and doStop clears both. The
 * broker-dependent methods read fields that only doStart fills, so they expect the component to be
 * started.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import com.telralix.nexus.plugins.smartproxy.internal.Uris;
import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.DestinationType;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.broker.ExtBrokerService;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.broker.ExtBrokerServiceFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.jetbrains.annotations.NonNls;
import javax.annotation.Nullable;
import org.sonatype.sisu.goodies.common.NameValue;
import org.sonatype.sisu.goodies.crypto.CryptoHelper;
import org.sonatype.sisu.goodies.lifecycle.LifecycleSupport;
import org.sonatype.sisu.goodies.ssl.keystore.KeyStoreManager;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Default {@link MessagingSystem} component.
 */
@Named
@Singleton
public class MessagingSystemImpl
    extends LifecycleSupport
    implements MessagingSystem
{
  /**
   * Prefix for configuration placeholders; the constructor appends a suffix and closing brace,
   * giving for example "${smartproxy.messagingSystem.localConnectionOptions}".
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.messagingSystem";

  private final LocalNodeAccess localNode;

  private final CryptoHelper crypto;

  private final ExtBrokerServiceFactory brokerServiceFactory;

  private final KeyStoreManager keyStoreManager;

  /**
   * Created in doStart and set back to null in doStop, so it is null before start and after stop.
   */
  private ExtBrokerService brokerService;

  /**
   * Stays null when no local option string is configured, and is then passed to Uris.resolve as
   * null.
   */
  private Map<String, String> localConnectionOptions;

  private Map<String, String> remoteConnectionOptions;

  /**
   * In-VM factory built in doStart from the resolved VM connector URI; null again after doStop.
   */
  private ActiveMQConnectionFactory connectionFactory;

  /**
   * Both option strings are parsed here, so a malformed value fails construction with
   * URISyntaxException rather than failing later at start.
   */
  @Inject
  public MessagingSystemImpl(final LocalNodeAccess localNode,
                             final CryptoHelper crypto,
                             final ExtBrokerServiceFactory brokerServiceFactory,
                             final @Named("smartproxy") KeyStoreManager keyStoreManager,
                             final @Named(CPREFIX + ".localConnectionOptions}") @Nullable String localConnectionOptions,
                             final @Named(CPREFIX + ".remoteConnectionOptions}") @Nullable String remoteConnectionOptions)
      throws Exception
  {
    this.localNode = checkNotNull(localNode);
    this.crypto = checkNotNull(crypto);
    this.brokerServiceFactory = checkNotNull(brokerServiceFactory);
    this.keyStoreManager = checkNotNull(keyStoreManager);

    if (localConnectionOptions != null) {
      this.localConnectionOptions = parseConnectionOptions(localConnectionOptions);
      log.debug("Local connection options: {}", this.localConnectionOptions);
    }

    if (remoteConnectionOptions != null) {
      this.remoteConnectionOptions = parseConnectionOptions(remoteConnectionOptions);
      log.debug("Remote connection options: {}", this.remoteConnectionOptions);
    }
  }

  private Map<String, String> parseConnectionOptions(final String input) throws URISyntaxException {
    // Decodes name=value pairs using the ",|&" separator pattern, so option lists may be separated
    // by commas or ampersands.
    return NameValue.decode(",|&", input, true);
  }

  @Override
  public ExtBrokerService getBrokerService() {
    // Returns null unless the component has been started and not yet stopped.
    return brokerService;
  }

  @Override
  public ConnectionFactory getLocalConnectionFactory() {
    // ensureStarted runs before the field is read; the factory returned is the one doStart built.
    ensureStarted();
    return connectionFactory;
  }

  @Override
  public TransportConnector addSslConnector(final URI uri) throws Exception {
    // Each connector shares the key store's key and trust managers but gets a new secure random;
    // brokerService must already be set by doStart.
    return brokerService.addSslConnector(uri, keyStoreManager.getKeyManagers(), keyStoreManager.getTrustManagers(), crypto.createSecureRandom());
  }

  private URI resolveRemoteUri(final URI uri) throws URISyntaxException {
    return Uris.resolve(uri, remoteConnectionOptions);
  }

  private URI resolveLocalUri(final URI uri) throws URISyntaxException {
    return Uris.resolve(uri, localConnectionOptions);
  }

  /**
   * Builds a new factory on every call: the remote options are merged into the URI, the
   * credentials are set, and the SSL managers come from the same key store used for local SSL
   * connectors.
   */
  @Override
  public ConnectionFactory createRemoteConnectionFactory(final URI uri, final String userName, final String password)
      throws Exception
  {
    URI resolved = resolveRemoteUri(uri);
    log.debug("Creating remote connection factory for: {}", resolved);

    ActiveMQSslConnectionFactory connectionFactory = new ActiveMQSslConnectionFactory(resolved);
    connectionFactory.setUserName(userName);
    connectionFactory.setPassword(password);

    connectionFactory.setKeyAndTrustManagers(
        keyStoreManager.getKeyManagers(),
        keyStoreManager.getTrustManagers(),
        crypto.createSecureRandom()
    );

    return connectionFactory;
  }

  @Override
  protected void doStart() throws Exception {
    // The broker is named with the local node id before start, and the VM connector URI is read
    // only after start.
    brokerService = brokerServiceFactory.create();
    brokerService.setBrokerName(localNode.getId());
    brokerService.start();

    // The guard skips the getBroker().getBrokerId() lookup entirely when debug logging is off.
    if (log.isDebugEnabled()) {
      log.debug("Broker ID: {}", brokerService.getBroker().getBrokerId());
    }

    URI localUri = resolveLocalUri(brokerService.getVmConnectorURI());
    log.debug("Local connector URI: {}", localUri);
    connectionFactory = new ActiveMQConnectionFactory(localUri);
  }

  @Override
  protected void doStop() throws Exception {
    // Clears the factory first; when brokerService is already null, as before start or after an
    // earlier stop, nothing else happens.
    connectionFactory = null;
    if (brokerService != null) {
      brokerService.stop();
      brokerService = null;
    }
  }

  @Override
  protected boolean isResettable() {
    // Reporting true lets the lifecycle reset, and doReset does the same work as a stop.
    return true;
  }

  @Override
  protected void doReset() throws Exception {
    doStop();
  }

  @Override
  public Destination getDestination(final DestinationType type, final String name) throws Exception {
    checkNotNull(type);
    checkNotNull(name);

    switch (type) {
      case QUEUE:
        return new ActiveMQQueue(name);
      case TOPIC:
        return new ActiveMQTopic(name);
      default:
        // this should never happen
        throw new Error();
    }
  }

  /**
   * Converts the class to a DestinationType through DestinationType.forValue and delegates; the
   * cast is unchecked, so nothing here verifies that the created destination is an instance of T.
   */
  @Override
  public <T extends Destination> T getDestination(final Class<T> type, final String name) throws Exception {
    //noinspection unchecked
    return (T) getDestination(DestinationType.forValue(type), name);
  }
}
