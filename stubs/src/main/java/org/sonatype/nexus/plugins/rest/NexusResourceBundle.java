/*
 * Stand-in for the host's contract of a bundle of static resources a plug-in serves over HTTP.
 */
package org.sonatype.nexus.plugins.rest;

import java.net.URL;

public interface NexusResourceBundle
{
  /**
   * The content served at the given path (from the host's root, e.g. "/plugin/docs/index.html"), or
   * null when the bundle has none there.
   */
  URL getResource(String path);
}
