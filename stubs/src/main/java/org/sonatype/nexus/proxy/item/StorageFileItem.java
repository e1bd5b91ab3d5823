/*
 * Stand-in for the host's file item: content, length, and the id of the generator (if any) that
 * makes its content when read.
 */
package org.sonatype.nexus.proxy.item;

import java.io.IOException;
import java.io.InputStream;

public interface StorageFileItem
    extends StorageItem
{
  /**
   * The length in bytes, or -1 when not known.
   */
  long getLength();

  void setLength(long length);

  String getMimeType();

  InputStream getInputStream() throws IOException;

  ContentLocator getContentLocator();

  void setContentLocator(ContentLocator locator);

  String getContentGeneratorId();

  void setContentGeneratorId(String generatorId);
}
