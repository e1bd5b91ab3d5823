/*
 * Reacts to the application's stopping event by asking the connection manager to stop all of its
 * connections, and declines every other event in accepts.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link EventInspector} that informs {@link ConnectionManager} nexus is stopping.
 */
@Named
@Singleton
public class StopConnectionsEventInspector
    extends ComponentSupport
    implements EventInspector
{
  /**
   * The Provider defers looking up the manager until an event is inspected, rather than doing it
   * at construction.
   */
  private final Provider<ConnectionManager> connectionManager;

  @Inject
  public StopConnectionsEventInspector(final Provider<ConnectionManager> connectionManager) {
    this.connectionManager = checkNotNull(connectionManager);
  }

  @Override
  public boolean accepts(final Event<?> evt) {
    return evt instanceof NexusStoppingEvent;
  }

  @Override
  public void inspect(final Event<?> evt) {
    connectionManager.get().stopAllConnections();
  }
}
