/*
 * Reacts to a remote item-deleted message. For each target proxy repository it records the message
 * in the event feed and, only when that repository's subscription enables delete, removes the
 * local copy at the path.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemDeletedEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles receiving a {@link ItemDeletedEvent}.
 */
@Named
@Singleton
class ItemDeletedHandler
    extends ItemHandlerSupport<ItemDeletedEvent>
{
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final ItemDeletedEvent event) throws Exception {
    checkNotNull(event);

    logHandle("Item Deleted", event);

    for (final ProxyRepository repo : selectRepositories(event)) {
      recordEventFeed(repo, event);
      // A local item that is already gone is not an error here, because maybeDelete swallows
      // ItemNotFoundException; any other failure ends handling for the remaining repositories.
      maybeDelete(repo, event);
    }
  }
}
