/*
 * Stand-in for the host's event fired first when a node stops.
 */
package org.sonatype.nexus.proxy.events;

import org.sonatype.plexus.appevents.AbstractEvent;

public class NexusStoppingEvent
    extends AbstractEvent<Object>
{
  public NexusStoppingEvent(final Object sender) {
    super(sender);
  }
}
