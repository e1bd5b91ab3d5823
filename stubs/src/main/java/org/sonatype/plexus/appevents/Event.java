/*
 * Stand-in for the host's application event: an event and the component that sent it.
 */
package org.sonatype.plexus.appevents;

public interface Event<T>
{
  T getEventSender();
}
