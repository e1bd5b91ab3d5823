/*
 * Stand-in for the host's event: a repository's prefix file was unpublished (deleted).
 */
package org.sonatype.nexus.proxy.maven.routing.events;

import org.sonatype.nexus.proxy.events.RepositoryEvent;
import org.sonatype.nexus.proxy.repository.Repository;

public class PrefixFileUnpublishedRepositoryEvent
    extends RepositoryEvent
{
  public PrefixFileUnpublishedRepositoryEvent(final Repository repository) {
    super(repository);
  }
}
