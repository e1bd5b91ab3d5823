/*
 * Stand-in for the goodies library's guava EventHandler: one @Subscribe method of one object.
 * Calls to a method without @AllowConcurrentEvents are serialized.
 */
package org.sonatype.sisu.goodies.eventbus.internal.guava;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.google.common.eventbus.AllowConcurrentEvents;

import static com.google.common.base.Preconditions.checkNotNull;

public class EventHandler
{
  private final Object target;

  private final Method method;

  private final boolean concurrent;

  public EventHandler(final Object target, final Method method) {
    this.target = checkNotNull(target);
    this.method = checkNotNull(method);
    this.concurrent = method.isAnnotationPresent(AllowConcurrentEvents.class);
    method.setAccessible(true);
  }

  public void handleEvent(final Object event) throws InvocationTargetException {
    if (concurrent) {
      invoke(event);
    }
    else {
      synchronized (this) {
        invoke(event);
      }
    }
  }

  private void invoke(final Object event) throws InvocationTargetException {
    try {
      method.invoke(target, checkNotNull(event));
    }
    catch (IllegalAccessException | IllegalArgumentException e) {
      throw new Error("Method rejected event: " + event, e);
    }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw e;
    }
  }

  boolean isFor(final Object object) {
    return target == object;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof EventHandler && ((EventHandler) o).target == target && ((EventHandler) o).method.equals(method);
  }

  @Override
  public int hashCode() {
    return 31 * System.identityHashCode(target) + method.hashCode();
  }

  @Override
  public String toString() {
    return "[" + method + " on " + target + "]";
  }
}
