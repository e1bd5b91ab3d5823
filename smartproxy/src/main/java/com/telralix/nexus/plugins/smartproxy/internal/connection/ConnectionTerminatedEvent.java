/*
 * Carries a monitor and the connection it has detached to the monitor's listeners. Both are
 * required to be non-null, and toString names only the monitor's repository id.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Fired by a {@link ConnectionMonitor} when its repository's connection is terminated.
 */
public class ConnectionTerminatedEvent
{
  private final ConnectionMonitor monitor;

  private final SharedConnection connection;

  public ConnectionTerminatedEvent(final ConnectionMonitor monitor, final SharedConnection connection) {
    this.monitor = checkNotNull(monitor);
    this.connection = checkNotNull(connection);
  }

  @Override
  public String toString() {
    // Reads only the repository id from the monitor, so printing never touches its handshake or
    // its lock-guarded state.
    return getClass().getSimpleName() + "{repoId='" + monitor.getRepositoryId() + "', connection=" + connection + '}';
  }
}
