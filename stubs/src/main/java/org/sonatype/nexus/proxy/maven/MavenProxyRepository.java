/*
 * Stand-in for the host's Maven proxy repository (a proxy repository with a prefix file).
 */
package org.sonatype.nexus.proxy.maven;

import org.sonatype.nexus.proxy.repository.ProxyRepository;

public interface MavenProxyRepository
    extends ProxyRepository
{
}
