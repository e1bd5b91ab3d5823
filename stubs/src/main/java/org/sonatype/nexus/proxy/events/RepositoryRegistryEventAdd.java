/*
 * Stand-in for the host's event: a repository joined the registry (at start, for each one).
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryRegistryEventAdd
    extends RepositoryEvent
{
  public RepositoryRegistryEventAdd(final Repository repository) {
    super(repository);
  }
}
