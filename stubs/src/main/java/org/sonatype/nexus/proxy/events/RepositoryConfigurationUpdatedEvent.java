/*
 * Stand-in for the host's event: a repository's configuration changed.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryConfigurationUpdatedEvent
    extends RepositoryEvent
{
  private final boolean localStatusChanged;

  public RepositoryConfigurationUpdatedEvent(final Repository repository, final boolean localStatusChanged) {
    super(repository);
    this.localStatusChanged = localStatusChanged;
  }

  public boolean isLocalStatusChanged() {
    return localStatusChanged;
  }
}
