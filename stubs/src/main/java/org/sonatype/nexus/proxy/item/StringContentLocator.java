/*
 * Stand-in for the host's content locator over a string (UTF-8).
 */
package org.sonatype.nexus.proxy.item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the string as UTF-8 once, and each getContent call opens a fresh stream over those
 * bytes.
 */
public class StringContentLocator
    implements ContentLocator
{
  private final byte[] content;

  public StringContentLocator(final String content) {
    this.content = content.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public InputStream getContent() {
    return new ByteArrayInputStream(content);
  }

  @Override
  public String getMimeType() {
    return "text/plain";
  }

  @Override
  public boolean isReusable() {
    return true;
  }
}
