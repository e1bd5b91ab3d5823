/*
 * Stand-in for the host's event: a proxy repository replaced a cached item with one fetched from its remote.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemEventCacheUpdate
    extends RepositoryItemEvent
{
  public RepositoryItemEventCacheUpdate(final Repository repository, final StorageItem item) {
    super(repository, item);
  }
}
