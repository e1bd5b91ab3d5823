/*
 * Stand-in for the goodies library's Varargs: passes values as one array argument.
 */
package org.sonatype.sisu.goodies.common;

public final class Varargs
{
  private Varargs() {
  }

  public static Object[] va(final Object... args) {
    return args;
  }
}
