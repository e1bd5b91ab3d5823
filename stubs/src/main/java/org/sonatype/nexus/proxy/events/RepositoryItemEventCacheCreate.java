/*
 * Stand-in for the host's event: a proxy repository cached an item fetched from its remote.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemEventCacheCreate
    extends RepositoryItemEvent
{
  public RepositoryItemEventCacheCreate(final Repository repository, final StorageItem item) {
    super(repository, item);
  }
}
