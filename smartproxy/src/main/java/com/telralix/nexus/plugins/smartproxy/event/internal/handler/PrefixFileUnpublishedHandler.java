/*
 * Reacts to a prefix-file-unpublished message. For each target proxy repository it records the
 * message in the event feed and, when the repository adapts to a Maven proxy repository, asks the
 * routing Manager to unpublish its prefix file.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PrefixFileUnpublishedEvent;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.maven.MavenProxyRepository;
import org.sonatype.nexus.proxy.maven.routing.Manager;
import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link PrefixFileUnpublishedEvent}.
 */
@Named
@Singleton
public class PrefixFileUnpublishedHandler
    extends ItemHandlerSupport<PrefixFileUnpublishedEvent>
{
  private final Manager manager;

  @Inject
  public PrefixFileUnpublishedHandler(final Manager manager) {
    this.manager = checkNotNull(manager);
  }

  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final PrefixFileUnpublishedEvent event) throws Exception {
    checkNotNull(event);

    if (log.isDebugEnabled()) {
      log.debug("Prefix file unpublished: {}", event.getRepoId());
    }

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);
      // A null from adaptToFacet means the repository is not a Maven proxy, so it keeps only its
      // feed record and is skipped.
      final MavenProxyRepository mavenProxyRepository = repo.adaptToFacet(MavenProxyRepository.class);
      if (mavenProxyRepository != null) {
        // Nothing is caught here, unlike in the published handler, so a failure for one repository
        // ends handling before the repositories after it.
        manager.unpublish(mavenProxyRepository);
      }
    }
  }
}
