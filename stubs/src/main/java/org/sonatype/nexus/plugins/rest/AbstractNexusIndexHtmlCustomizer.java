/*
 * Stand-in for the host's base of index page customizers: contributes nothing unless overridden.
 */
package org.sonatype.nexus.plugins.rest;

import java.util.Map;

public abstract class AbstractNexusIndexHtmlCustomizer
    implements NexusIndexHtmlCustomizer
{
  @Override
  public String getPostHeadContribution(final Map<String, Object> ctx) {
    return null;
  }
}
