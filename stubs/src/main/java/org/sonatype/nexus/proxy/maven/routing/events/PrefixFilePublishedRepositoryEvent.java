/*
 * Stand-in for the host's event: a repository's prefix file was published (stored).
 */
package org.sonatype.nexus.proxy.maven.routing.events;

import org.sonatype.nexus.proxy.events.RepositoryEvent;
import org.sonatype.nexus.proxy.repository.Repository;

public class PrefixFilePublishedRepositoryEvent
    extends RepositoryEvent
{
  public PrefixFilePublishedRepositoryEvent(final Repository repository) {
    super(repository);
  }
}
