/*
 * Stand-in for the host's event: a repository left the registry.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryRegistryEventRemove
    extends RepositoryEvent
{
  public RepositoryRegistryEventRemove(final Repository repository) {
    super(repository);
  }
}
