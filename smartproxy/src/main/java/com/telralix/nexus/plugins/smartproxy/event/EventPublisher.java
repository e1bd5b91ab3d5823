package com.telralix.nexus.plugins.smartproxy.event;

import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;

/**
 * Publishes the events of the repositories enabled for publishing.
 */
public interface EventPublisher
{
  void enable(String repoId, boolean enabled);

  boolean isEnabled(String repoId);

  void publish(EventMessage<?> event) throws Exception;

  void suspend();

  void resume();
}
