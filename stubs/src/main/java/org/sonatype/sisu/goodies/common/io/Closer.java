/*
 * Stand-in for the goodies library's Closer: closes things quietly, logging what fails. Takes any
 * AutoCloseable, or another object with a public close() (a JMS 1.1 Connection).
 */
package org.sonatype.sisu.goodies.common.io;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Closer
{
  private static final Logger log = LoggerFactory.getLogger(Closer.class);

  private Closer() {
  }

  public static void close(final Object... things) {
    for (Object thing : things) {
      if (thing == null) {
        continue;
      }
      try {
        if (thing instanceof AutoCloseable) {
          ((AutoCloseable) thing).close();
        }
        else {
          thing.getClass().getMethod("close").invoke(thing);
        }
      }
      catch (Exception e) {
        log.trace("Failed to close: {}", thing, e);
      }
    }
  }
}
