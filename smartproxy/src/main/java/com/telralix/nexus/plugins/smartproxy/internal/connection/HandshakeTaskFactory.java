package com.telralix.nexus.plugins.smartproxy.internal.connection;

/**
 * Creates {@link HandshakeTask}s (bound by {@link ConnectionModule}).
 */
public interface HandshakeTaskFactory
{
  HandshakeTask create(ConnectionMonitor monitor);
}
