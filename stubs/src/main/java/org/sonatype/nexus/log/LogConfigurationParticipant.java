/*
 * Stand-in for the host's contract of a plug-in's part of the logging configuration: Logback XML the
 * host applies over its own at start.
 */
package org.sonatype.nexus.log;

import java.io.InputStream;

public interface LogConfigurationParticipant
{
  String getName();

  InputStream getConfiguration();
}
