/*
 * Stand-in for the host's event inspector: the host hands it every event it accepts.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.plexus.appevents.Event;

public interface EventInspector
{
  boolean accepts(Event<?> evt);

  void inspect(Event<?> evt);
}
