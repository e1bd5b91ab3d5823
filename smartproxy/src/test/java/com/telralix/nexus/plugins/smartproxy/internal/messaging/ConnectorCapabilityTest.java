/*
 * Starts a host whose properties set the admin token, then adds an enabled connector capability on
 * a free local port through the capability registry. Over ActiveMQ, the admin user must be
 * admitted with the configured token and refused with any other. The test then disables the
 * capability through the registry and expects the port to stop accepting plain TCP connections.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;

import host.Host;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

import static org.junit.Assert.fail;

/**
 * A plain connector listens on its URI while active; an admin connection over it needs the configured token.
 */
public class ConnectorCapabilityTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  @After
  public void stop() {
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void adminConnectsWithTokenUntilConnectorPassivated() throws Exception {
    Path conf = Files.createDirectories(work.getRoot().toPath().resolve("conf"));
    Files.writeString(conf.resolve("smartproxy.properties"), "smartproxy.handshakeBrokerPlugin.adminAuthToken=secret\n");
    host = new Host(work.getRoot(), 0).start();
    CapabilityRegistry registry = host.getInjector().getInstance(CapabilityRegistry.class);
    // Port 0 lets the system choose a free port; the test reads the port actually bound back
    // through getListenUri.
    Map<String, String> properties = Map.of("uri", "tcp://127.0.0.1:0", "advertise", "false");
    CapabilityReference ref = registry.add(ConnectorCapabilityDescriptor.TYPE, true, null, properties);
    URI uri = ref.capabilityAs(ConnectorCapability.class).getListenUri();

    // Each attempt is started, not just created, so the credentials reach the broker before
    // anything is asserted.
    Connection admin = new ActiveMQConnectionFactory("admin", "secret", uri).createConnection();
    admin.start();
    admin.close();
    try {
      // A wrong token must surface as a JMSException; reaching fail means the broker let the admin
      // in.
      new ActiveMQConnectionFactory("admin", "wrong", uri).createConnection().start();
      fail("wrong admin token accepted");
    }
    catch (JMSException expected) {
      // refused
    }

    // Updating with enabled false and the same properties passivates the capability, which must
    // close its listener.
    registry.update(ref.context().id(), false, null, properties);
    try {
      new Socket(uri.getHost(), uri.getPort()).close();
      fail("passivated connector still listens");
    }
    catch (ConnectException expected) {
      // stopped with its capability
    }
  }
}
