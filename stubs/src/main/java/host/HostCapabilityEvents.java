/*
 * Host stand-in: hands the repository events that change what capability conditions depend on
 * (repository added or removed, service status, proxy mode, configuration) on to the event bus.
 */
package host;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.RepositoryConfigurationUpdatedEvent;
import org.sonatype.nexus.proxy.events.RepositoryEventLocalStatusChanged;
import org.sonatype.nexus.proxy.events.RepositoryEventProxyModeChanged;
import org.sonatype.nexus.proxy.events.RepositoryRegistryEventAdd;
import org.sonatype.nexus.proxy.events.RepositoryRegistryEventRemove;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.eventbus.EventBus;

@Singleton
public class HostCapabilityEvents
    implements EventInspector
{
  private final EventBus eventBus;

  @Inject
  public HostCapabilityEvents(final EventBus eventBus) {
    this.eventBus = eventBus;
  }

  @Override
  public boolean accepts(final Event<?> evt) {
    return evt instanceof RepositoryRegistryEventAdd || evt instanceof RepositoryRegistryEventRemove
        || evt instanceof RepositoryEventLocalStatusChanged || evt instanceof RepositoryEventProxyModeChanged
        || evt instanceof RepositoryConfigurationUpdatedEvent;
  }

  @Override
  public void inspect(final Event<?> evt) {
    eventBus.post(evt);
  }
}
