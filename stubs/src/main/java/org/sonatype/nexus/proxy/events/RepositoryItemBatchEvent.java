/*
 * Stand-in for the host's base event about many item paths of a repository at once.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Collection;

import org.sonatype.nexus.proxy.repository.Repository;

public abstract class RepositoryItemBatchEvent
    extends RepositoryEvent
{
  private final Collection<String> itemPaths;

  public RepositoryItemBatchEvent(final Repository repository, final Collection<String> itemPaths) {
    super(repository);
    this.itemPaths = itemPaths;
  }

  public Collection<String> getItemPaths() {
    return itemPaths;
  }
}
