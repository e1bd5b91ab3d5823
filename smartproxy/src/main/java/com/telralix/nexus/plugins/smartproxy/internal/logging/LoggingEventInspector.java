/*
 * Logs the application events it inspects at a configurable level, TRACE unless the
 * smartproxy.loggingEventInspector.level property says otherwise.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.gossip.Level;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * {@link EventInspector} which logs {@link Event} instances at configured level.
 */
@Named
@Singleton
public class LoggingEventInspector
    extends ComponentSupport
    implements EventInspector
{
  /**
   * Configuration prefix.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.loggingEventInspector";

  @NonNls
  private final Level level;

  @Inject
  public LoggingEventInspector(@Named(CPREFIX + ".level:-TRACE}") final String levelName) {
    this(Level.valueOf(levelName));
    log.debug("Level: {}", level);
  }

  public LoggingEventInspector(final Level level) {
    this.level = Preconditions.checkNotNull(level);
  }

  @Override
  public boolean accepts(final Event<?> event) {
    // Returning false when the level is disabled on this logger lets the event be skipped before
    // inspect builds a log call.
    return level.isEnabled(log);
  }

  @Override
  public void inspect(final Event<?> event) {
    level.log(log, "Event: {}", event);
  }
}
