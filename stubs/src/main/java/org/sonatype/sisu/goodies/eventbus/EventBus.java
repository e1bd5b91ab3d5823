/*
 * Stand-in for the goodies library's EventBus: a bus that hands each posted event to the registered
 * objects' Guava-@Subscribe methods taking it.
 */
package org.sonatype.sisu.goodies.eventbus;

public interface EventBus
{
  void register(Object handler);

  void unregister(Object handler);

  void post(Object event);
}
