/*
 * Stand-in for the host's base request strategy, doing nothing unless overridden.
 */
package org.sonatype.nexus.proxy.repository;

import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.access.Action;

public abstract class AbstractRequestStrategy
    implements RequestStrategy
{
  @Override
  public void onHandle(final Repository repository, final ResourceStoreRequest request, final Action action) {
  }
}
