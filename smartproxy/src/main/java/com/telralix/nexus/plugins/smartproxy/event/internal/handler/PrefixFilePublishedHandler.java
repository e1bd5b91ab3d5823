/*
 * Reacts to a prefix-file-published message. For each target proxy repository it records the
 * message in the event feed and, when the repository adapts to a Maven proxy repository, asks the
 * routing Manager to force a quick update of its prefix file. Repositories that are not Maven
 * proxies get only the feed record.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PrefixFilePublishedEvent;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.maven.MavenProxyRepository;
import org.sonatype.nexus.proxy.maven.routing.Manager;
import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link PrefixFilePublishedEvent}.
 */
@Named
@Singleton
public class PrefixFilePublishedHandler
    extends ItemHandlerSupport<PrefixFilePublishedEvent>
{
  /**
   * Supplied through the constructor, unlike the base-class collaborators, which arrive by setter
   * injection.
   */
  private final Manager manager;

  @Inject
  public PrefixFilePublishedHandler(final Manager manager) {
    this.manager = checkNotNull(manager);
  }

  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final PrefixFilePublishedEvent event) throws Exception {
    checkNotNull(event);

    if (log.isDebugEnabled()) {
      log.debug("Prefix file published: {}", event.getRepoId());
    }

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);
      final MavenProxyRepository mavenProxyRepository = repo.adaptToFacet(MavenProxyRepository.class);
      if (mavenProxyRepository != null) {
        try {
          // A rejected update surfaces as IllegalStateException, which is logged at debug so the
          // loop goes on to the next repository. Any other exception leaves handle and skips the
          // repositories after it.
          manager.forceProxyQuickUpdatePrefixFile(mavenProxyRepository);
        } catch (IllegalStateException e) {
          log.debug("Prefix file update rejected: {}", e.getMessage());
        }
      }
    }
  }
}
