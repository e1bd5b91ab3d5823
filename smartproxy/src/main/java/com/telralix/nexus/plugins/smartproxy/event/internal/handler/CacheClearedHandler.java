/*
 * Reacts to a cache-cleared message by finding the local proxy repositories it targets and
 * expiring, at the event's path, their not-found cache, their proxy cache, or both, as the event's
 * type selects. Unlike the other item handlers here, it writes no event-feed entry for the
 * message.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.CacheClearedEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link CacheClearedEvent}.
 */
@Named
@Singleton
@Deprecated
public class CacheClearedHandler
    extends ItemHandlerSupport<CacheClearedEvent>
{
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final CacheClearedEvent event) throws Exception {
    checkNotNull(event);

    // The debug guard keeps the concatenated message from being built when debug is off; logHandle
    // checks the level again on its own.
    if (log.isDebugEnabled()) {
      logHandle("Cache Cleared (" + event.getType() + ")", event);
    }

    for (final ProxyRepository repo : selectRepositories(event)) {
      // Every target repository gets the same expiry, because the type comes from the event and
      // not from the repository; ALL expires the not-found cache before the proxy cache.
      switch (event.getType()) {
        case ALL:
          expireNotFoundCaches(repo, event);
          expireProxyCaches(repo, event);
          break;

        case NFC:
          expireNotFoundCaches(repo, event);
          break;

        case PROXY:
          expireProxyCaches(repo, event);
          break;

        default:
          throw new Error();
      }
    }
  }
}
