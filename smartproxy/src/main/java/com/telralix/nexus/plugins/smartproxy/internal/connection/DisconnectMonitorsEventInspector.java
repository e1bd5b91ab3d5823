/*
 * Reacts to repository configuration updates by disconnecting that repository's connection
 * monitor, if one exists.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.RepositoryConfigurationUpdatedEvent;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Disconnect {@link ConnectionMonitor}s when repository configuration changes.
 *
 */
@Named
@Singleton
public class DisconnectMonitorsEventInspector
    extends ComponentSupport
    implements EventInspector
{
  private final Provider<ConnectionManager> connectionManager;

  @Inject
  public DisconnectMonitorsEventInspector(final Provider<ConnectionManager> connectionManager) {
    this.connectionManager = Preconditions.checkNotNull(connectionManager);
  }

  @Override
  public boolean accepts(final Event<?> event) {
    // Only configuration-update events are accepted, which is what keeps the cast in inspect
    // valid.
    return event instanceof RepositoryConfigurationUpdatedEvent;
  }

  @Override
  public void inspect(final Event<?> event) {
    handle(((RepositoryConfigurationUpdatedEvent) event));
  }

  private void handle(final RepositoryConfigurationUpdatedEvent event) {
    // Passing false looks the monitor up without creating one, so a repository that never had a
    // monitor gets none; the manager is fetched from the provider on each event.
    ConnectionMonitor monitor = connectionManager.get().getMonitor(event.getRepository().getId(), false);
    if (monitor != null) {
      // disconnect acts only on a CONNECTED monitor, terminating it, after which the monitor tries
      // a new handshake.
      monitor.disconnect();
    }
  }
}
