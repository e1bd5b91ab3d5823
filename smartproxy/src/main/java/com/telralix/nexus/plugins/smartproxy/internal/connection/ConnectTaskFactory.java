package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;

/**
 * Creates {@link ConnectTask}s (bound by {@link ConnectionModule}).
 */
public interface ConnectTaskFactory
{
  ConnectTask create(SharedConnection connection, HandshakeResponse handshake);
}
