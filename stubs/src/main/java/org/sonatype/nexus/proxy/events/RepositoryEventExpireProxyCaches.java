/*
 * Stand-in for the host's event: a proxy repository marked its cached items expired at and below a path.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Map;

import org.sonatype.nexus.proxy.repository.Repository;

public class RepositoryEventExpireProxyCaches
    extends RepositoryEventExpireCaches
{
  public RepositoryEventExpireProxyCaches(final Repository repository,
      final String path,
      final Map<String, Object> requestContext,
      final boolean cacheAltered)
  {
    super(repository, path, requestContext, cacheAltered);
  }
}
