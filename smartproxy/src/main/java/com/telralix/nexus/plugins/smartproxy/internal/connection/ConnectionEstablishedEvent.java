package com.telralix.nexus.plugins.smartproxy.internal.connection;

import javax.jms.Connection;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Fired by a {@link ConnectionMonitor} once its repository's connection is established.
 */
public class ConnectionEstablishedEvent
{
  private final ConnectionMonitor monitor;

  private final SharedConnection connection;

  public ConnectionEstablishedEvent(final ConnectionMonitor monitor, final SharedConnection connection) {
    this.monitor = checkNotNull(monitor);
    this.connection = checkNotNull(connection);
  }

  /**
   * The JMS connection to the remote node's broker.
   */
  public Connection getConnection() {
    return connection.getConnection();
  }

  public String getRemoteNodeId() {
    return connection.getNodeId();
  }

  /**
   * The remote repository, as named by the handshake.
   */
  public String getRemoteRepositoryId() {
    return monitor.getHandshake().getRepository();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{repoId='" + monitor.getRepositoryId() + "', connection=" + connection + '}';
  }
}
