/*
 * Stand-in for the goodies library's Lifecycle: a component that is started and stopped.
 */
package org.sonatype.sisu.goodies.lifecycle;

public interface Lifecycle
{
  void start() throws Exception;

  void stop() throws Exception;
}
