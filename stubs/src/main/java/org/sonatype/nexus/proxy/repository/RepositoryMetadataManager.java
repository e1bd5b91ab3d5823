/*
 * Stand-in for the host's repository metadata manager.
 */
package org.sonatype.nexus.proxy.repository;

import org.sonatype.nexus.proxy.ResourceStoreRequest;

public interface RepositoryMetadataManager
{
  /**
   * Marks the cached repository metadata at and below the request path as expired.
   */
  void expireMetadataCaches(ResourceStoreRequest request);
}
