/*
 * Generic hawtbuf Message contract for events, adding an event type, node and repository IDs, and
 * a list of ReceivedBy entries.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.List;

import org.fusesource.hawtbuf.proto.Message;

/**
 * Base Event message.
 */
public interface EventMessage<T>
    extends Message<T>
{
  /**
   * Key is this interface's fully qualified class name.
   */
  final static String CONTEXT_EVENT_MESSAGE_KEY = EventMessage.class.getName();

  EventMessageType type();

  EventMessage<T> setNodeId(String nodeId);

  String getNodeId();

  String getRepoId();

  List<ReceivedBy> getReceivedByList();
}
