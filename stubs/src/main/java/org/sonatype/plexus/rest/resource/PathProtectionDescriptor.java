/*
 * Stand-in for the host's REST path protection: a path pattern and the filter expression guarding it
 * (e.g. "authcBasic,perms[nexus:smartproxy:settings]").
 */
package org.sonatype.plexus.rest.resource;

public class PathProtectionDescriptor
{
  private final String pathPattern;

  private final String filterExpression;

  public PathProtectionDescriptor(final String pathPattern, final String filterExpression) {
    this.pathPattern = pathPattern;
    this.filterExpression = filterExpression;
  }

  public String getPathPattern() {
    return pathPattern;
  }

  public String getFilterExpression() {
    return filterExpression;
  }
}
