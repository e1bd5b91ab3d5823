/*
 * Stand-in for the host's failure of a repository's local storage.
 */
package org.sonatype.nexus.proxy;

import java.io.IOException;

public class LocalStorageException
    extends IOException
{
  public LocalStorageException(final String message) {
    super(message);
  }
}
