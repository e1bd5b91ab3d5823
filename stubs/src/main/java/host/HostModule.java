/*
 * Host stand-in: binds the host's services for the plug-in's components.
 */
package host;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.nexus.proxy.maven.routing.Manager;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.plexus.appevents.ApplicationEventMulticaster;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.events.EventInspector;

public class HostModule
    extends AbstractModule
{
  private final Host host;

  public HostModule(final Host host) {
    this.host = host;
  }

  @Override
  protected void configure() {
    bind(Host.class).toInstance(host);
    bind(ApplicationConfiguration.class).toInstance(host.getConfiguration());
    bind(org.sonatype.sisu.goodies.eventbus.EventBus.class)
        .to(org.sonatype.sisu.goodies.eventbus.internal.guava.EventBus.class).in(Singleton.class);
    bind(HostLogging.class);
    bind(HostRest.class);
    bind(HostIndex.class);
    bind(RepositoryRegistry.class).to(HostRepositories.class);
    bind(ApplicationEventMulticaster.class).to(HostEvents.class);
    bind(Manager.class).to(HostRoutingManager.class);
    bind(CapabilityRegistry.class).to(HostCapabilityRegistry.class);
    bind(EventInspector.class).annotatedWith(Names.named("host.capabilities")).to(HostCapabilityEvents.class);
  }
}
