/*
 * Reacts to a cache-expired message that may carry several expire types. For each target proxy
 * repository it records the message in the event feed, then applies each listed type in list order
 * to the event's path. ALL expires the not-found cache, the proxy cache and repository metadata,
 * while NFC, PROXY and METADATA each expire one of these.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.CacheExpiredEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link CacheExpiredEvent}.
 */
@Named
@Singleton
public class CacheExpiredHandler
    extends ItemHandlerSupport<CacheExpiredEvent>
{
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final CacheExpiredEvent event) throws Exception {
    checkNotNull(event);

    if (log.isDebugEnabled()) {
      logHandle("Cache Expired " + event.getTypesList(), event);
    }

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);

      // Duplicate types are not collapsed, so a list such as [NFC, ALL] expires the not-found
      // cache twice. An empty list leaves only the feed record.
      for (final CacheExpiredEvent.ExpireType type : event.getTypesList()) {
        switch (type) {
          case ALL:
            expireNotFoundCaches(repo, event);
            expireProxyCaches(repo, event);
            expireMetaData(repo, event);
            break;

          case NFC:
            expireNotFoundCaches(repo, event);
            break;

          case PROXY:
            expireProxyCaches(repo, event);
            break;

          case METADATA:
            expireMetaData(repo, event);
            break;

          default:
            throw new Error();
        }
      }
    }
  }
}
