package com.telralix.nexus.plugins.smartproxy.internal.connection;

/**
 * Creates {@link ConnectionMonitor}s (bound by {@link ConnectionModule}).
 */
public interface ConnectionMonitorFactory
{
  ConnectionMonitor create(String repoId);
}
