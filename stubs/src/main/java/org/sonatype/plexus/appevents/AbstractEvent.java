/*
 * Stand-in for the host's base application event, holding its sender.
 */
package org.sonatype.plexus.appevents;

public abstract class AbstractEvent<T>
    implements Event<T>
{
  private final T component;

  public AbstractEvent(final T component) {
    this.component = component;
  }

  @Override
  public T getEventSender() {
    return component;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + component + "}";
  }
}
