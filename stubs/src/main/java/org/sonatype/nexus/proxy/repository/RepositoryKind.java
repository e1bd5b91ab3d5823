/*
 * Stand-in for the host's repository kind: the facets (repository types) a repository has.
 */
package org.sonatype.nexus.proxy.repository;

import java.util.Arrays;
import java.util.List;

public class RepositoryKind
{
  private final List<Class<?>> facets;

  public RepositoryKind(final Class<?>... facets) {
    this.facets = Arrays.asList(facets);
  }

  public boolean isFacetAvailable(final Class<?> facet) {
    return facets.stream().anyMatch(facet::isAssignableFrom);
  }
}
