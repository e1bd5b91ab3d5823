/*
 * Stand-in for the goodies library's PrintBuffer: a PrintWriter over a string buffer.
 */
package org.sonatype.sisu.goodies.common.io;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PrintBuffer
    extends PrintWriter
{
  public PrintBuffer() {
    super(new StringWriter());
  }

  public PrintBuffer formatln(final String format, final Object... args) {
    format(format, args);
    println();
    return this;
  }

  @Override
  public String toString() {
    flush();
    return out.toString();
  }
}
