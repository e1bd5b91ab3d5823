/*
 * Stand-in for the host's source of an item's content.
 */
package org.sonatype.nexus.proxy.item;

import java.io.IOException;
import java.io.InputStream;

public interface ContentLocator
{
  InputStream getContent() throws IOException;

  String getMimeType();

  boolean isReusable();
}
