package com.telralix.nexus.plugins.smartproxy.event.protocol;

/**
 * Thrown when a message does not follow the event protocol.
 */
public class EventProtocolException
    extends Exception
{
  public EventProtocolException(final String message) {
    super(message);
  }
}
