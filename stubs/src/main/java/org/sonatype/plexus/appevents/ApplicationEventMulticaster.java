/*
 * Stand-in for the host's application event multicaster: hands an event to the host's listeners.
 */
package org.sonatype.plexus.appevents;

public interface ApplicationEventMulticaster
{
  void notifyEventListeners(Event<?> evt);
}
