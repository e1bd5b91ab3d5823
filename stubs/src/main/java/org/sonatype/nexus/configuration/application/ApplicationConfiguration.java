/*
 * Stand-in for the host's ApplicationConfiguration: the node's configuration, temporary and working
 * directories. The host stand-in implements it over its work directory.
 */
package org.sonatype.nexus.configuration.application;

import java.io.File;

public interface ApplicationConfiguration
{
  File getConfigurationDirectory();

  File getTemporaryDirectory();

  File getWorkingDirectory(String key);
}
