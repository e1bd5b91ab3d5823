/*
 * Stand-in for the goodies library's Starter: starts a lifecycle, rethrowing a failure unchecked.
 */
package org.sonatype.sisu.goodies.lifecycle;

import com.google.common.base.Throwables;

public final class Starter
{
  private Starter() {
  }

  public static void start(final Lifecycle lifecycle) {
    try {
      lifecycle.start();
    }
    catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }
}
