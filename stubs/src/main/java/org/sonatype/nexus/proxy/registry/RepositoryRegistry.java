/*
 * Stand-in for the host's repository registry.
 */
package org.sonatype.nexus.proxy.registry;

import java.util.List;

import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.repository.GroupRepository;
import org.sonatype.nexus.proxy.repository.Repository;

public interface RepositoryRegistry
{
  List<Repository> getRepositories();

  Repository getRepository(String repositoryId) throws NoSuchRepositoryException;

  /**
   * The repository as the given facet; NoSuchRepositoryException also when it is not one.
   */
  <T> T getRepositoryWithFacet(String repositoryId, Class<T> facet) throws NoSuchRepositoryException;

  /**
   * The groups that have the repository as a direct member.
   */
  List<GroupRepository> getGroupsOfRepository(Repository repository);
}
