package com.telralix.nexus.plugins.smartproxy.internal.connection;

/**
 * Told by a {@link ConnectionMonitor} when its connection is established or terminated.
 */
public interface ConnectionListener
{
  void onConnectionEstablished(ConnectionEstablishedEvent event) throws Exception;

  void onConnectionTerminated(ConnectionTerminatedEvent event) throws Exception;
}
