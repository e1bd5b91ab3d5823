/*
 * Stand-in for the host's repository: items stored, retrieved and deleted through requests that
 * each registered request strategy sees first; its kind (facets), service status and caches.
 */
package org.sonatype.nexus.proxy.repository;

import java.io.IOException;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.item.StorageItem;

public interface Repository
{
  String getId();

  RepositoryKind getRepositoryKind();

  /**
   * This repository as the given facet, or null when it is not one.
   */
  <F> F adaptToFacet(Class<F> facet);

  LocalStatus getLocalStatus();

  void registerRequestStrategy(String key, RequestStrategy strategy);

  StorageItem retrieveItem(boolean fromTask, ResourceStoreRequest request) throws ItemNotFoundException, IOException;

  void storeItem(boolean fromTask, StorageItem item) throws IOException;

  void deleteItem(boolean fromTask, ResourceStoreRequest request) throws ItemNotFoundException, IOException;

  /**
   * Forgets the remembered misses at and below the request path.
   */
  void expireNotFoundCaches(ResourceStoreRequest request);

  RepositoryMetadataManager getRepositoryMetadataManager();
}
