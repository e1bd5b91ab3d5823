/*
 * Stand-in for the host's base event about a repository (its sender).
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.plexus.appevents.AbstractEvent;

public abstract class RepositoryEvent
    extends AbstractEvent<Repository>
{
  public RepositoryEvent(final Repository repository) {
    super(repository);
  }

  public Repository getRepository() {
    return getEventSender();
  }
}
