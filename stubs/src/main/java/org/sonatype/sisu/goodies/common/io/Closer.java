/*
 * Stand-in for the goodies library's Closer: closes streams quietly, logging what fails.
 */
package org.sonatype.sisu.goodies.common.io;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skips null arguments, and a failed close is only logged at trace, so the remaining arguments are
 * still closed.
 */
public final class Closer
{
  private static final Logger log = LoggerFactory.getLogger(Closer.class);

  private Closer() {
  }

  public static void close(final Closeable... closeables) {
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        }
        catch (IOException e) {
          log.trace("Failed to close: {}", closeable, e);
        }
      }
    }
  }
}
