/*
 * Stand-in for the host's repository item: its path, repository and the request that reached it.
 */
package org.sonatype.nexus.proxy.item;

import org.sonatype.nexus.proxy.ResourceStoreRequest;

public interface StorageItem
{
  String getPath();

  String getRepositoryId();

  ResourceStoreRequest getResourceStoreRequest();

  long getModified();
}
