/*
 * Runs one attempt to open a JMS connection to a remote node described by a handshake response,
 * and reports the outcome to a SharedConnection. doRun builds a connection factory from the
 * messaging system using the handshake URI, the local node id and the handshake's encrypted token.
 * It then starts the connection and hands it to established. A failure of the run is reported
 * through onFailure, which calls failed.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.Closer;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingSystem;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.sonatype.sisu.goodies.thread.RunnableSupport;

/**
 * Connection attempt task.
 *
 */
@Named
public class ConnectTask
    extends RunnableSupport
{
  private final MessagingSystem messaging;

  private final LocalNodeAccess localNode;

  private final SharedConnection connection;

  private final HandshakeResponse handshake;

  /**
   * Messaging system and local node are injected; the shared connection and handshake are assisted
   * parameters supplied when the task is created, and all four must be non-null.
   */
  @Inject
  public ConnectTask(final MessagingSystem messaging,
                     final LocalNodeAccess localNode,
                     final @Assisted SharedConnection connection,
                     final @Assisted HandshakeResponse handshake)
  {
    this.messaging = Preconditions.checkNotNull(messaging);
    this.localNode = Preconditions.checkNotNull(localNode);
    this.connection = Preconditions.checkNotNull(connection);
    this.handshake = Preconditions.checkNotNull(handshake);
  }

  @Override
  protected void doRun() throws Exception {
    String nodeId = handshake.getNode();
    URI uri = handshake.getUri();
    log.debug("Attempting connect to node: {}, via: {}", nodeId, uri);

    // The shared connection must belong to the handshake's node; a mismatch throws
    // IllegalStateException before any connection is made.
    Preconditions.checkState(nodeId.equals(connection.getNodeId()));

    // Create a connection via the messaging system
    ConnectionFactory factory = messaging.createRemoteConnectionFactory(uri, localNode.getId(), handshake.getEncryptedToken());
    Connection jmsConnection = factory.createConnection();
    // The listener is set before start so that failures after the connection is running are
    // reported to the shared connection through failed.
    jmsConnection.setExceptionListener(new ExceptionListener()
    {
      @Override
      public void onException(final JMSException cause) {
        log.warn("Connection failure: " + cause, cause);
        connection.failed(cause);
      }
    });

    // Start the connection
    log.debug("Starting connection: {}", jmsConnection);
    try {
      jmsConnection.start();
    }
    catch (JMSException e) {
      // Closed quietly, so a refused start leaves no open connection behind and its failure is the
      // one reported.
      Closer.close(jmsConnection);
      throw e;
    }

    log.info("Connection established to: {}", uri);
    // This is reached only after start succeeded, so established never receives an unstarted
    // connection.
    connection.established(jmsConnection);
  }

  @Override
  protected void onFailure(final Throwable cause) {
    connection.failed(cause);
  }
}
