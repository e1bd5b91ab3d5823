package com.telralix.nexus.plugins.smartproxy.event;

import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;

/**
 * Handles one kind of received event; registered on the event poster's bus.
 */
public interface EventHandler<E extends EventMessage<?>>
{
  void handle(E event) throws Exception;
}
