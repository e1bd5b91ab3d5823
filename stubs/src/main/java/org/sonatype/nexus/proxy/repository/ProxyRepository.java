/*
 * Stand-in for the host's proxy repository: a local cache of a remote repository at its remote URL.
 */
package org.sonatype.nexus.proxy.repository;

import org.sonatype.nexus.proxy.ResourceStoreRequest;

public interface ProxyRepository
    extends Repository
{
  String getRemoteUrl();

  RemoteRepositoryStorage getRemoteStorage();

  ProxyMode getProxyMode();

  /**
   * Marks the cached items at and below the request path as expired, so they are fetched again.
   */
  void expireProxyCaches(ResourceStoreRequest request);
}
