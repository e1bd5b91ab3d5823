/*
 * Stand-in for the host's file item over a content locator.
 */
package org.sonatype.nexus.proxy.item;

import java.io.IOException;
import java.io.InputStream;

import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.repository.Repository;

import static com.google.common.base.Preconditions.checkNotNull;

public class DefaultStorageFileItem
    extends AbstractStorageItem
    implements StorageFileItem
{
  private ContentLocator contentLocator;

  private long length = -1;

  private String contentGeneratorId;

  /**
   * The read/write flags are the host's access attributes; the stand-in's items are all readable
   * and writable.
   */
  public DefaultStorageFileItem(final Repository repository,
                                final ResourceStoreRequest request,
                                final boolean canRead,
                                final boolean canWrite,
                                final ContentLocator contentLocator)
  {
    super(repository, request);
    this.contentLocator = checkNotNull(contentLocator);
  }

  @Override
  public long getLength() {
    return length;
  }

  @Override
  public void setLength(final long length) {
    this.length = length;
  }

  @Override
  public String getMimeType() {
    return contentLocator.getMimeType();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return contentLocator.getContent();
  }

  @Override
  public ContentLocator getContentLocator() {
    return contentLocator;
  }

  @Override
  public void setContentLocator(final ContentLocator contentLocator) {
    this.contentLocator = checkNotNull(contentLocator);
  }

  @Override
  public String getContentGeneratorId() {
    return contentGeneratorId;
  }

  @Override
  public void setContentGeneratorId(final String contentGeneratorId) {
    this.contentGeneratorId = contentGeneratorId;
  }
}
