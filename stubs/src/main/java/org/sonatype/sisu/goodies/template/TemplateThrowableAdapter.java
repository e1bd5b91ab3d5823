/*
 * Stand-in for the goodies library's TemplateThrowableAdapter: shows a failure to a template (its
 * type, message and stack trace as text).
 */
package org.sonatype.sisu.goodies.template;

import com.google.common.base.Throwables;

import static com.google.common.base.Preconditions.checkNotNull;

public class TemplateThrowableAdapter
{
  private final Throwable cause;

  public TemplateThrowableAdapter(final Throwable cause) {
    this.cause = checkNotNull(cause);
  }

  public String getType() {
    return cause.getClass().getName();
  }

  public String getMessage() {
    return cause.getMessage();
  }

  public String getTrace() {
    return Throwables.getStackTraceAsString(cause);
  }

  @Override
  public String toString() {
    return cause.toString();
  }
}
