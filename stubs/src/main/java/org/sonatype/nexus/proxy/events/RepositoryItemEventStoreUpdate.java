/*
 * Stand-in for the host's event: a stored item was replaced.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemEventStoreUpdate
    extends RepositoryItemEvent
{
  public RepositoryItemEventStoreUpdate(final Repository repository, final StorageItem item) {
    super(repository, item);
  }
}
