/*
 * Node A holds hosted R, with its secure connector enabled on loopback at port 0 and R published,
 * both set up straight through the capability registry; node B proxies R. Trust is given by adding
 * to one node a trust capability holding the other node's identity certificate. Handshakes are
 * driven by calling HandshakeClientImpl for B's proxy repository, and the response's URI, B's id
 * and encrypted token build a remote connection factory for A's broker. The second test puts an
 * HTTP relay between B and A that rewrites the handshake response.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Collections;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.plugins.smartproxy.Nodes;
import com.telralix.nexus.plugins.smartproxy.event.internal.PublishCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectTaskFactory;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.SharedConnection;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse.Status;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingSystem;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapability;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapabilityDescriptor;
import host.Host;
import org.apache.activemq.broker.TransportConnector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

/**
 * Node B handshakes with node A through its proxy of A's publishing repository, then logs in to A's
 * broker over SSL with the token.
 */
public class HandshakeTest
{
  @Rule
  public Nodes nodes = new Nodes();

  private HttpServer relay;

  @After
  public void stop() {
    if (relay != null) {
      // Stops at once, without waiting for exchanges to finish.
      relay.stop(0);
    }
  }

  @Test
  public void trustedNodesHandshakeAndConnect() throws Exception {
    Host a = publishingNode();
    Host b = nodes.node("b", "P.type=proxy\nP.remoteUrl=" + content(a) + "\n");
    // Only B trusts A at this point, and the handshake answers LOCAL_UNTRUSTED.
    trust(b, a);
    assertEquals(Status.LOCAL_UNTRUSTED, handshake(b, "P").getStatus());

    trust(a, b);
    HandshakeResponse response = handshake(b, "P");
    assertEquals(Status.ENABLED, response.getStatus());
    assertEquals(id(a), response.getNode());

    ConnectionFactory factory = b.getInjector().getInstance(MessagingSystem.class)
        .createRemoteConnectionFactory(response.getUri(), id(b), response.getEncryptedToken());
    Connection connection = factory.createConnection();
    connection.start();
    connection.close();
    // Polls until A has closed the connection, so the count starts from zero before the connect
    // task runs.
    assertEquals(0, openConnections(a));
    // the token is spent: the connect task's refused connection is closed, not left open at A
    SharedConnection shared = b.getInjector().getInstance(ConnectionManager.class).getConnection(id(a));
    // Run on this thread, so its outcome is settled before A's connections are counted.
    b.getInjector().getInstance(ConnectTaskFactory.class).create(shared, response).run();
    assertEquals(0, openConnections(a));
    try {
      // The token was already used by the first connection, so the broker refuses this login.
      factory.createConnection().start();
      fail("a token logs in once");
    }
    catch (JMSException expected) {
      // refused at login
    }
  }

  @Test
  public void alteredResponseIsInvalid() throws Exception {
    Host a = publishingNode();
    String target = content(a);
    relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    relay.createContext("/", exchange -> {
      try {
        // The request path without its leading slash is appended to the target, which already ends
        // with R/.
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
            URI.create(target + exchange.getRequestURI().getPath().substring(1))).build(),
            BodyHandlers.ofString()).body();
        byte[] altered = body.replace("<uri>ssl://", "<uri>ssl://x").getBytes();
        exchange.sendResponseHeaders(200, altered.length);
        exchange.getResponseBody().write(altered);
      }
      catch (InterruptedException e) {
        // HttpHandler.handle may throw only IOException, so the interruption is rethrown
        // unchecked.
        throw new IllegalStateException(e);
      }
      exchange.close();
    });
    relay.start();
    // B's proxy points at the relay, not at A, so every handshake response passes through the
    // rewrite.
    Host b = nodes.node("b", "P.type=proxy\nP.remoteUrl=http://127.0.0.1:" + relay.getAddress().getPort() + "/\n");
    trust(a, b);
    trust(b, a);
    assertEquals(Status.INVALID, handshake(b, "P").getStatus());
  }

  private Host publishingNode() throws Exception {
    Host a = nodes.node("a", "R.type=hosted\n");
    CapabilityRegistry registry = registry(a);
    CapabilityReference connector = one(a, SecureConnectorCapabilityDescriptor.TYPE);
    // Port 0 lets the broker bind any free port; the handshake response carries the actual URI.
    registry.update(connector.context().id(), true, null, ImmutableMap.of("address", "127.0.0.1", "port", "0"));
    registry.add(PublishCapabilityDescriptor.TYPE, true, null, ImmutableMap.of("repository", "R"));
    return a;
  }


  private static String content(final Host host) {
    return Nodes.content(host, "R/");
  }

  private static CapabilityRegistry registry(final Host host) {
    return host.getInjector().getInstance(CapabilityRegistry.class);
  }

  private static CapabilityReference one(final Host host, final CapabilityType type) {
    // The first capability of the type; next() throws NoSuchElementException when there is none.
    return registry(host).get(capabilities().withType(type)).iterator().next();
  }

  private static String id(final Host host) {
    return host.getInjector().getInstance(LocalNodeAccess.class).getId();
  }

  /**
   * {@code host} trusts the identity certificate of {@code other}.
   */
  private static void trust(final Host host, final Host other) throws Exception {
    String pem = one(other, IdentityCapabilityDescriptor.TYPE).capabilityAs(IdentityCapability.class).certificateAsPem();
    registry(host).add(TrustCapabilityDescriptor.TYPE, true, null, Collections.singletonMap("certificate", pem));
  }

  /**
   * Client connections open at the broker of {@code host}, once those closing have gone (5 s at most).
   */
  private static int openConnections(final Host host) throws Exception {
    int open = 0;
    // Up to 50 rounds with a 100 ms sleep in the update clause, so the sleep happens only when
    // another round follows; the loop stops early once no connection is open.
    for (int i = 0; i < 50; i++, Thread.sleep(100)) {
      open = 0;
      for (TransportConnector connector : host.getInjector().getInstance(MessagingSystem.class).getBrokerService().getTransportConnectors()) {
        open += connector.getConnections().size();
      }
      if (open == 0) {
        break;
      }
    }
    return open;
  }

  private static HandshakeResponse handshake(final Host host, final String repositoryId) {
    // Calls the handshake client directly rather than waiting for a connection monitor to do it.
    return host.getInjector().getInstance(HandshakeClientImpl.class).handshake(repositoryId);
  }
}
