/*
 * Stand-in for the host's base of a plug-in's documentation bundle: the files under docs/ on the
 * plug-in's class path, served under /<plugin id>/docs/.
 */
package org.sonatype.nexus.plugins.rest;

import java.net.URL;

public abstract class AbstractDocumentationNexusResourceBundle
    implements NexusResourceBundle
{
  public abstract String getPluginId();

  public abstract String getDescription();

  public String getPathPrefix() {
    return "/" + getPluginId() + "/docs/";
  }

  @Override
  public URL getResource(final String path) {
    if (!path.startsWith(getPathPrefix()) || path.contains("..")) {
      return null;
    }
    return getClass().getResource("/docs/" + path.substring(getPathPrefix().length()));
  }
}
