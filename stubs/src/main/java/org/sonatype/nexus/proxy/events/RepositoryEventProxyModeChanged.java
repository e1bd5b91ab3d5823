/*
 * Stand-in for the host's event: a proxy repository was blocked or unblocked.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.nexus.proxy.repository.ProxyMode;
import org.sonatype.nexus.proxy.repository.ProxyRepository;

public class RepositoryEventProxyModeChanged
    extends RepositoryEvent
{
  private final ProxyMode previousProxyMode;

  private final ProxyMode newProxyMode;

  public RepositoryEventProxyModeChanged(final ProxyRepository repository,
                                         final ProxyMode previousProxyMode,
                                         final ProxyMode newProxyMode)
  {
    super(repository);
    this.previousProxyMode = previousProxyMode;
    this.newProxyMode = newProxyMode;
  }

  public ProxyMode getPreviousProxyMode() {
    return previousProxyMode;
  }

  public ProxyMode getNewProxyMode() {
    return newProxyMode;
  }
}
