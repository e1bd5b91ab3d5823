/*
 * Bridges Logback context callbacks onto the event bus: each start, reset, stop or level change of
 * the logger context is posted as the matching LoggingEvent subtype, which LoggingResetCondition
 * and other subscribers pick up by type.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggerContextListener;

import com.google.common.base.Preconditions;

import org.sonatype.sisu.goodies.eventbus.EventBus;

/**
 * Adapter of Logback {@link LoggerContextListener} events re-issuing them as {@link LoggingEvent} instances.
 *
 * @see LoggingEvent
 */
public class LogbackLoggingEventAdapter
    implements LoggerContextListener
{
  private final EventBus eventBus;

  public LogbackLoggingEventAdapter(final EventBus eventBus) {
    this.eventBus = Preconditions.checkNotNull(eventBus);
  }

  /**
   * Returning true keeps this listener registered when the Logback context is reset, so onReset
   * and later callbacks keep arriving after a reconfiguration.
   */
  @Override
  public boolean isResetResistant() {
    return true;
  }

  protected void post(final LoggingEvent event) {
    eventBus.post(event);
  }

  @Override
  public void onStart(final LoggerContext context) {
    post(new LoggingEvent.Started());
  }

  @Override
  public void onReset(final LoggerContext context) {
    post(new LoggingEvent.Reset());
  }

  @Override
  public void onStop(final LoggerContext context) {
    post(new LoggingEvent.Stopped());
  }

  @Override
  public void onLevelChange(final Logger logger, final Level level) {
    // Logger and level are passed on as plain strings, e.g. logger com.example at DEBUG posts
    // LevelChanged("com.example", "DEBUG").
    post(new LoggingEvent.LevelChanged(logger.getName(), level.toString()));
  }
}
