/*
 * Stand-in for the host's request strategy: sees each request to the repository it is registered
 * with, before the repository handles it.
 */
package org.sonatype.nexus.proxy.repository;

import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.access.Action;

public interface RequestStrategy
{
  void onHandle(Repository repository, ResourceStoreRequest request, Action action);
}
