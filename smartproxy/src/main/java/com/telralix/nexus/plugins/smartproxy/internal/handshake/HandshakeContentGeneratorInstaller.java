/*
 * Listens for repository-added and repository-configuration-updated events. For a repository whose
 * local status allows it to serve requests, it stores a file item at the handshake server's base
 * path bound to HandshakeContentGenerator, then registers the server's request interceptor on that
 * repository. accepts restricts inspection to those two event types, and inspect dispatches each
 * one to its typed overload. Inside install, the order matters: if storing the item fails, the
 * method returns before any interceptor is registered.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.RepositoryConfigurationUpdatedEvent;
import org.sonatype.nexus.proxy.events.RepositoryRegistryEventAdd;
import org.sonatype.nexus.proxy.item.DefaultStorageFileItem;
import org.sonatype.nexus.proxy.item.StringContentLocator;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.nexus.proxy.repository.RequestStrategy;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Installs {@link HandshakeContentGenerator} into configured repositories.
 *
 */
@Named
@Singleton
public class HandshakeContentGeneratorInstaller
    extends ComponentSupport
    implements EventInspector
{
  private final Provider<HandshakeServer> serverProvider;

  @Inject
  public HandshakeContentGeneratorInstaller(final Provider<HandshakeServer> serverProvider) {
    this.serverProvider = checkNotNull(serverProvider);
  }

  @Override
  public boolean accepts(Event<?> event) {
    // Every other event type is rejected, so inspect only ever sees these two.
    if (event instanceof RepositoryConfigurationUpdatedEvent ||
        event instanceof RepositoryRegistryEventAdd)
    {
      return true;
    }
    return false;
  }

  @Override
  public void inspect(Event<?> event) {
    if (event instanceof RepositoryConfigurationUpdatedEvent) {
      inspect((RepositoryConfigurationUpdatedEvent)event);
    }
    else if (event instanceof RepositoryRegistryEventAdd) {
      inspect((RepositoryRegistryEventAdd) event);
    }
  }

  /**
   * A configuration update triggers an install only when the local status changed and now allows
   * serving; other edits, and status changes to a non-serving state, are ignored.
   */
  private void inspect(final RepositoryConfigurationUpdatedEvent event) {
    // only install when the local status changed
    if (event.isLocalStatusChanged() && event.getRepository().getLocalStatus().shouldServiceRequest()) {
      install(event.getRepository());
    }
  }

  /**
   * A newly added repository is installed as soon as it can serve requests, with no status-change
   * check.
   */
  private void inspect(final RepositoryRegistryEventAdd event) {
    if (event.getRepository().getLocalStatus().shouldServiceRequest()) {
      install(event.getRepository());
    }
  }

  private void install(final Repository repository) {
    log.debug("Installing into repository: {}", repository.getId());

    HandshakeServer server = serverProvider.get();
    String basePath = server.getBasePath();

    try {
      // The string content is only a placeholder; real content comes from the generator bound on
      // the next line.
      DefaultStorageFileItem file = new DefaultStorageFileItem(repository,
          new ResourceStoreRequest(basePath),
          true,
          false,
          new StringContentLocator(HandshakeContentGenerator.ID)
      );
      file.setContentGeneratorId(HandshakeContentGenerator.ID);
      repository.storeItem(false, file);
    }
    catch (Exception e) {
      log.error("Failed to install item", e);
      return; // bail out if we can't even store the item
    }

    // Each install asks the server for a new interceptor instance for this repository.
    RequestStrategy strategy = server.createInterceptor();
    // The key joins the strategy's class name and the repository ID, for example
    // "pkg.Strategy/central", so it is distinct for each strategy class and repository pair.
    String key = String.format("%s/%s", strategy.getClass().getName(), repository.getId());
    repository.registerRequestStrategy(key, strategy);
  }
}
