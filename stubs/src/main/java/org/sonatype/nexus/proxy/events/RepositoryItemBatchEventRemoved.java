/*
 * Stand-in for the host's event: items were removed from a repository in one batch.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Collection;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemBatchEventRemoved
    extends RepositoryItemBatchEvent
{
  public RepositoryItemBatchEventRemoved(final Repository repository, final Collection<String> itemPaths) {
    super(repository, itemPaths);
  }
}
