/*
 * Stand-in for the host's event: an item (or a folder and all below it) was deleted.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemEventDeleteRoot
    extends RepositoryItemEvent
{
  public RepositoryItemEventDeleteRoot(final Repository repository, final StorageItem item) {
    super(repository, item);
  }
}
