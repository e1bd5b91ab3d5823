/*
 * Stand-in for the host's contract of a plug-in's contribution to the UI index page.
 */
package org.sonatype.nexus.plugins.rest;

import java.util.Map;

public interface NexusIndexHtmlCustomizer
{
  /**
   * Markup placed at the end of the index page's head, or null for none.
   */
  String getPostHeadContribution(Map<String, Object> ctx);
}
