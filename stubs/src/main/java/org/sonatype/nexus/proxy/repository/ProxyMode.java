/*
 * Stand-in for the host's proxy mode: whether a proxy repository may reach its remote.
 */
package org.sonatype.nexus.proxy.repository;

public enum ProxyMode
{
  ALLOW, BLOCKED_MANUAL;

  public boolean shouldProxy() {
    return this == ALLOW;
  }
}
