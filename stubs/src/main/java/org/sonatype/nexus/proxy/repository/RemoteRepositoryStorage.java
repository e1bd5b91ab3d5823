/*
 * Stand-in for the host's remote storage of a proxy repository.
 */
package org.sonatype.nexus.proxy.repository;

import java.io.IOException;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.item.AbstractStorageItem;

public interface RemoteRepositoryStorage
{
  /**
   * Fetches the request path below the given base URL.
   */
  AbstractStorageItem retrieveItem(ProxyRepository repository, ResourceStoreRequest request, String baseUrl)
      throws ItemNotFoundException, IOException;
}
