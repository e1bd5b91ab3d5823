/*
 * Stand-in for the goodies library's guava EventBus: finds the Guava-@Subscribe methods (one parameter)
 * of registered objects and calls, in the posting thread, each one whose parameter type the event is
 * an instance of; posts a DeadEvent when none takes an event. Subclasses may override dispatch.
 */
package org.sonatype.sisu.goodies.eventbus.internal.guava;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.common.eventbus.Subscribe;
import com.google.common.reflect.TypeToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

public class EventBus
    implements org.sonatype.sisu.goodies.eventbus.EventBus
{
  private final Logger logger;

  private final Map<Class<?>, Set<EventHandler>> handlersByType = new ConcurrentHashMap<>();

  public EventBus() {
    this("default");
  }

  public EventBus(final String identifier) {
    logger = LoggerFactory.getLogger(EventBus.class.getName() + "." + checkNotNull(identifier));
  }

  @Override
  public void register(final Object object) {
    for (Method method : object.getClass().getMethods()) {
      if (method.isAnnotationPresent(Subscribe.class) && !method.isBridge()) {
        if (method.getParameterCount() != 1) {
          throw new IllegalArgumentException("@Subscribe method must take one argument: " + method);
        }
        handlersByType.computeIfAbsent(method.getParameterTypes()[0], t -> new CopyOnWriteArraySet<>())
            .add(new EventHandler(object, method));
      }
    }
  }

  /**
   * Unregistering an object that was never registered does nothing in this stub, while the
   * library's bus rejects it with IllegalArgumentException.
   */
  @Override
  public void unregister(final Object object) {
    for (Set<EventHandler> handlers : handlersByType.values()) {
      handlers.removeIf(handler -> handler.isFor(object));
    }
  }

  /**
   * Handlers run inside post itself, so an event that a handler posts is handled at once, nested
   * in the current one; the library's bus instead queues events per thread and handles them in
   * posting order.
   */
  @Override
  public void post(final Object event) {
    boolean dispatched = false;
    for (Class<?> type : TypeToken.of(event.getClass()).getTypes().rawTypes()) {
      Set<EventHandler> handlers = handlersByType.get(type);
      if (handlers != null) {
        for (EventHandler handler : handlers) {
          dispatched = true;
          dispatch(event, handler);
        }
      }
    }
    if (!dispatched && !(event instanceof DeadEvent)) {
      post(new DeadEvent(this, event));
    }
  }

  protected void dispatch(final Object event, final EventHandler handler) {
    try {
      handler.handleEvent(event);
    }
    catch (InvocationTargetException e) {
      logger.error("Could not dispatch event: {} to handler {}", event, handler, e.getCause());
    }
  }
}
