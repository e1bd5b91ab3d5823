/*
 * Defines the event types posted for Logback context changes; subscribers register by concrete
 * subtype, and only LevelChanged carries data.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.google.common.base.Preconditions;

/**
 * Logging event root.
 */
public abstract class LoggingEvent
{
  public static class Started
    extends LoggingEvent
  {
    // no-op
  }

  public static class Reset
      extends LoggingEvent
  {
    // no-op
  }

  public static class Stopped
      extends LoggingEvent
  {
    // no-op
  }

  public static class LevelChanged
      extends LoggingEvent
  {
    private final String logger;

    private final String level;

    /**
     * Both values must be non-null; the adapter passes the logger name and the level's text form.
     */
    public LevelChanged(final String logger, final String level) {
      this.logger = Preconditions.checkNotNull(logger);
      this.level = Preconditions.checkNotNull(level);
    }

    public String getLogger() {
      return logger;
    }

    public String getLevel() {
      return level;
    }
  }
}
