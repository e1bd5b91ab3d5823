/*
 * Stand-in for the goodies library's Stopper: stops a lifecycle, rethrowing a failure unchecked.
 */
package org.sonatype.sisu.goodies.lifecycle;

import com.google.common.base.Throwables;

public final class Stopper
{
  private Stopper() {
  }

  public static void stop(final Lifecycle lifecycle) {
    try {
      lifecycle.stop();
    }
    catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }
}
