/*
 * Stand-in for the host's base event: a repository's caches were expired at and below a path.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Map;

import org.sonatype.nexus.proxy.repository.Repository;

public abstract class RepositoryEventExpireCaches
    extends RepositoryEvent
{
  private final String path;

  private final Map<String, Object> requestContext;

  private final boolean cacheAltered;

  public RepositoryEventExpireCaches(final Repository repository,
                                     final String path,
                                     final Map<String, Object> requestContext,
                                     final boolean cacheAltered)
  {
    super(repository);
    this.path = path;
    this.requestContext = requestContext;
    this.cacheAltered = cacheAltered;
  }

  public String getPath() {
    return path;
  }

  public Map<String, Object> getRequestContext() {
    return requestContext;
  }

  /**
   * Whether the expiry changed anything.
   */
  public boolean isCacheAltered() {
    return cacheAltered;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + getRepository() + ":" + path + ", altered=" + cacheAltered + "}";
  }
}
