/*
 * Installs a Logback listener that republishes logger context events on the event bus, and hands
 * out conditions that react to those events.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import ch.qos.logback.classic.LoggerContext;

import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.LoggerFactory;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.eventbus.EventBus;

/**
 * Supports {@link Condition} for logging.
 */
@Named
@Singleton
public class LoggingConditions
    extends ComponentSupport
{
  private final EventBus eventBus;

  @Inject
  public LoggingConditions(final EventBus eventBus) {
    this.eventBus = Preconditions.checkNotNull(eventBus);

    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    // Runs on every construction; a second instance would add a second adapter and every event
    // would be posted twice.
    lc.addListener(new LogbackLoggingEventAdapter(eventBus));
    log.debug("Installed LoggerContextListener adapter");
  }

  /**
   * Each call returns a new condition that shares the same bus.
   */
  public Condition loggingIsReset() {
    return new LoggingResetCondition(eventBus);
  }
}
