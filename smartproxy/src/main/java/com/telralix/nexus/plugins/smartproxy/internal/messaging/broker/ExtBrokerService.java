/*
 * Extends the ActiveMQ broker so connectors can be managed while it runs. A volatile running flag,
 * set only after start succeeds and cleared before stop, decides whether an added connector is
 * started at once. SSL connectors are bound with explicit key and trust managers, the destination
 * policy is coerced to ExtPolicyMap, and usage limits are given as ByteSize.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.SslContext;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.transport.TransportServer;
import org.apache.activemq.transport.tcp.SslTransportFactory;
import org.sonatype.sisu.goodies.common.ByteSize;

/**
 * Extended {@link BrokerService}: connectors added or removed while it runs are started or stopped,
 * SSL connectors with given key and trust managers, an {@link ExtPolicyMap} destination policy, usage limits
 * as {@link ByteSize}.
 */
public class ExtBrokerService
    extends BrokerService
{
  private volatile boolean running;

  @Override
  public void start() throws Exception {
    super.start();
    running = true;
  }

  @Override
  public void stop() throws Exception {
    running = false;
    super.stop();
  }

  @Override
  public TransportConnector addConnector(final TransportConnector connector) throws Exception {
    // Before start, the connector is only registered, and the broker's own start launches it with
    // the others.
    if (!running) {
      return super.addConnector(connector);
    }
    connector.setBrokerService(this);
    // Starts the connector before adding it, so it is already live when it appears in the broker's
    // list.
    return super.addConnector(startTransportConnector(connector));
  }

  @Override
  public boolean removeConnector(final TransportConnector connector) throws Exception {
    // Only a connector the broker actually held is stopped. An unknown one is left untouched and
    // false is returned.
    boolean removed = super.removeConnector(connector);
    if (removed) {
      connector.stop();
    }
    return removed;
  }

  public TransportConnector addSslConnector(final URI uri,
                                            final KeyManager[] keyManagers,
                                            final TrustManager[] trustManagers,
                                            final SecureRandom random)
      throws Exception
  {
    TransportServer server;
    // SslTransportFactory reads the thread's current SSL context while binding. The context is set
    // only around doBind and cleared in finally, even when binding fails, so it does not carry
    // over to later work on this thread.
    SslContext.setCurrentSslContext(new SslContext(keyManagers, trustManagers, random));
    try {
      server = new SslTransportFactory().doBind(uri);
    }
    finally {
      SslContext.setCurrentSslContext(null);
    }
    return addConnector(server);
  }

  /**
   * The destination policy, created empty when none is set.
   */
  @Override
  public ExtPolicyMap getDestinationPolicy() {
    // Any other policy type, or none at all, is replaced by an empty ExtPolicyMap, which discards
    // the previous policy.
    if (!(super.getDestinationPolicy() instanceof ExtPolicyMap)) {
      setDestinationPolicy(new ExtPolicyMap());
    }
    return (ExtPolicyMap) super.getDestinationPolicy();
  }

  public void setMemoryUsageLimit(final ByteSize size) {
    getSystemUsage().getMemoryUsage().setLimit(size.toBytes());
  }

  public void setTempUsageLimit(final ByteSize size) {
    getSystemUsage().getTempUsage().setLimit(size.toBytes());
  }

  public void setStoreUsageLimit(final ByteSize size) {
    getSystemUsage().getStoreUsage().setLimit(size.toBytes());
  }
}
