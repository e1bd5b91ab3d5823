/*
 * Stand-in for the host's event: items were added to a repository in one batch.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Collection;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryItemBatchEventAdded
    extends RepositoryItemBatchEvent
{
  public RepositoryItemBatchEventAdded(final Repository repository, final Collection<String> itemPaths) {
    super(repository, itemPaths);
  }
}
