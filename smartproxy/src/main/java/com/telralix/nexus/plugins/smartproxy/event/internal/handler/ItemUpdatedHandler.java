/*
 * Reacts to a remote item-updated message. For each target proxy repository it records the message
 * in the event feed, expires the not-found and proxy caches at the path, and then may queue a
 * preemptive fetch of the new content.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemUpdatedEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link ItemUpdatedEvent}.
 */
@Named
@Singleton
public class ItemUpdatedHandler
    extends ItemHandlerSupport<ItemUpdatedEvent>
{
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final ItemUpdatedEvent event) throws Exception {
    checkNotNull(event);

    logHandle("Item Updated", event);

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);
      expireNotFoundCaches(repo, event);
      // Unlike ItemCreatedHandler, this also expires the proxy cache; both expiries run before
      // maybeFetch queues the fetch.
      expireProxyCaches(repo, event);
      maybeFetch(repo, event);
    }
  }
}
