package com.telralix.nexus.plugins.smartproxy.internal.connection;

/**
 * Creates {@link SharedConnection}s (bound by {@link ConnectionModule}).
 */
public interface SharedConnectionFactory
{
  SharedConnection create(String nodeId);
}
