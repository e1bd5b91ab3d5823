/*
 * Stand-in for the host's event: an item was stored where none was.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemEventStoreCreate
    extends RepositoryItemEvent
{
  public RepositoryItemEventStoreCreate(final Repository repository, final StorageItem item) {
    super(repository, item);
  }
}
