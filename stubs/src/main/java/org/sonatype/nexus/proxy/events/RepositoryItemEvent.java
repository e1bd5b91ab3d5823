/*
 * Stand-in for the host's base event about an item of a repository; its context is the context of
 * the request that touched the item.
 */
package org.sonatype.nexus.proxy.events;

import java.util.Map;

import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.Repository;

public abstract class RepositoryItemEvent
    extends RepositoryEvent
{
  private final StorageItem item;

  public RepositoryItemEvent(final Repository repository, final StorageItem item) {
    super(repository);
    this.item = item;
  }

  public StorageItem getItem() {
    return item;
  }

  public Map<String, Object> getItemContext() {
    return item.getResourceStoreRequest().getRequestContext();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + item + "}";
  }
}
