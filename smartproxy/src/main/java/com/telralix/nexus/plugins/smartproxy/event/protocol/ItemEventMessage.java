package com.telralix.nexus.plugins.smartproxy.event.protocol;

/**
 * Event message about the item (or cache) at a path of a repository.
 */
public interface ItemEventMessage<T>
    extends EventMessage<T>
{
  String getPath();
}
