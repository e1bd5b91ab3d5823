/*
 * Stand-in for the host's routing manager, which keeps each repository's prefix file (the list of
 * path prefixes it holds).
 */
package org.sonatype.nexus.proxy.maven.routing;

import java.io.IOException;

import org.sonatype.nexus.proxy.maven.MavenProxyRepository;

public interface Manager
{
  /**
   * Request context key: the request is made on behalf of the routing (prefix file) machinery.
   */
  String ROUTING_REQUEST_NFS_FLAG_KEY = "request.routing.nfs";

  /**
   * Fetches the proxy's prefix file from its remote now.
   */
  void forceProxyQuickUpdatePrefixFile(MavenProxyRepository repository) throws IOException;

  /**
   * Drops the proxy's prefix file.
   */
  void unpublish(MavenProxyRepository repository) throws IOException;
}
