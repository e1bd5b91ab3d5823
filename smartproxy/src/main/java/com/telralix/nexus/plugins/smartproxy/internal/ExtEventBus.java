/*
 * Extends the sisu goodies EventBus so a handler failure is logged with its event and handler and
 * then rethrown instead of being absorbed.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.google.common.base.Throwables;

import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.sisu.goodies.eventbus.internal.guava.EventBus;
import org.sonatype.sisu.goodies.eventbus.internal.guava.EventHandler;

/**
 * {@link EventBus} extensions.
 */
public class ExtEventBus
  extends EventBus
{

  @NonNls
  protected final Logger log;

  public ExtEventBus() {
    log = LoggerFactory.getLogger(getClass());
  }

  public ExtEventBus(final String identifier) {
    super(identifier);
    // With an identifier the logger name gains it as a suffix, e.g. the class name plus ".broker"
    // for identifier "broker".
    log = LoggerFactory.getLogger(getClass().getName() + "." + identifier);
  }

  @Override
  protected void dispatch(final Object event, final EventHandler handler) {
    try {
      handler.handleEvent(event);
    }
    catch (InvocationTargetException e) {
      handleDispatchFailure(event, handler, e);
    }
  }

  protected void handleDispatchFailure(final Object event, final EventHandler handler, final InvocationTargetException cause) {
    log.warn("Dispatch of event={} to handler={} failed", event, handler, cause);
    // Throwables.propagate rethrows the handler's own RuntimeException or Error as is and wraps a
    // checked one in RuntimeException.
    throw Throwables.propagate(cause.getTargetException());
  }
}
