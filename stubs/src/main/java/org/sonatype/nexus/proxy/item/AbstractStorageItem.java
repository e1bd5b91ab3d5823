/*
 * Stand-in for the host's base repository item.
 */
package org.sonatype.nexus.proxy.item;

import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.repository.Repository;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class AbstractStorageItem
    implements StorageItem
{
  private final String repositoryId;

  private final ResourceStoreRequest request;

  private final String path;

  private long modified = System.currentTimeMillis();

  protected AbstractStorageItem(final Repository repository, final ResourceStoreRequest request) {
    this.repositoryId = repository.getId();
    this.request = checkNotNull(request);
    this.path = request.getRequestPath();
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public String getRepositoryId() {
    return repositoryId;
  }

  @Override
  public ResourceStoreRequest getResourceStoreRequest() {
    return request;
  }

  @Override
  public long getModified() {
    return modified;
  }

  public void setModified(final long modified) {
    this.modified = modified;
  }

  @Override
  public String toString() {
    return repositoryId + ":" + path;
  }
}
