/*
 * Static helpers for logging event messages and for spotting events that have already passed
 * through a given node, using the event's received-by list.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy;

public class EventHelper
{
  /**
   * Verbose output is the simple class name, a platform line separator and then the event's
   * toString; otherwise only the class name.
   */
  public static String describe(final EventMessage event, boolean verbose) {
    if (verbose) {
      return String.format("%s:%n%s", event.getClass().getSimpleName(), event);
    }
    return event.getClass().getSimpleName();
  }

  /**
   * Defaults to the verbose form.
   */
  public static String describe(final EventMessage event) {
    return describe(event, true);
  }

  /**
   * Detect event-cycles by checking to see if this node has seen this event before.
   */
  public static boolean detectCycle(final String nodeId, final EventMessage<?> event) {
    // Linear scan: with received-by nodes A and B, asking for B returns true; nodeId must not be
    // null, because equals is called on it.
    for (ReceivedBy receivedBy : event.getReceivedByList()) {
      if (nodeId.equals(receivedBy.getNodeId())) {
        return true;
      }
    }

    return false;
  }
}
