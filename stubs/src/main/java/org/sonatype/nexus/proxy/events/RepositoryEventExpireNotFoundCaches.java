/*
 * Stand-in for the host's event: a repository forgot its remembered misses at and below a path.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Map;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryEventExpireNotFoundCaches
    extends RepositoryEventExpireCaches
{
  public RepositoryEventExpireNotFoundCaches(final Repository repository,
      final String path,
      final Map<String, Object> requestContext,
      final boolean cacheAltered)
  {
    super(repository, path, requestContext, cacheAltered);
  }
}
