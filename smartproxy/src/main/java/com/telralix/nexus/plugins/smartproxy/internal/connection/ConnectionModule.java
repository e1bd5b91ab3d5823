/*
 * Guice module that registers factories for the handshake task, connect task, connection monitor
 * and shared connection in this package.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import org.sonatype.sisu.goodies.inject.ModuleSupport;

/**
 * {@link com.telralix.nexus.plugins.smartproxy.internal.connection} package Guice components.
 */
public class ConnectionModule
    extends ModuleSupport
{
  @Override
  protected void configure() {
    // HandshakeTask instances come from HandshakeTaskFactory, which passes in the @Assisted
    // ConnectionMonitor.
    bindFactory(HandshakeTask.class, HandshakeTaskFactory.class);

    bindFactory(ConnectTask.class, ConnectTaskFactory.class);

    bindFactory(ConnectionMonitor.class, ConnectionMonitorFactory.class);

    bindFactory(SharedConnection.class, SharedConnectionFactory.class);
  }
}
