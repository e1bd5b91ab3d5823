/*
 * Stand-in for the host's event: a repository's service status changed.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.LocalStatus;
import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryEventLocalStatusChanged
    extends RepositoryEvent
{
  private final LocalStatus previousLocalStatus;

  private final LocalStatus newLocalStatus;

  public RepositoryEventLocalStatusChanged(final Repository repository,
                                           final LocalStatus previousLocalStatus,
                                           final LocalStatus newLocalStatus)
  {
    super(repository);
    this.previousLocalStatus = previousLocalStatus;
    this.newLocalStatus = newLocalStatus;
  }

  public LocalStatus getPreviousLocalStatus() {
    return previousLocalStatus;
  }

  public LocalStatus getNewLocalStatus() {
    return newLocalStatus;
  }
}
