/*
 * Reacts to a remote item-created message. For each target proxy repository it records the message
 * in the event feed, drops any cached not-found entry for the path, and then may queue a
 * preemptive fetch.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemCreatedEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link ItemCreatedEvent}.
 */
@Named
@Singleton
public class ItemCreatedHandler
    extends ItemHandlerSupport<ItemCreatedEvent>
{
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final ItemCreatedEvent event) throws Exception {
    checkNotNull(event);

    logHandle("Item Created", event);

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);
      // The not-found entry is cleared before maybeFetch, so the path is no longer held as missing
      // when the fetch is queued.
      expireNotFoundCaches(repo, event);
      maybeFetch(repo, event);
    }
  }
}
