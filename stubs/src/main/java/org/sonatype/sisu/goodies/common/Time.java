/*
 * Stand-in for the goodies library's Time: an amount of time in a TimeUnit, parsed from text such as
 * "30s", "60m", "2h" or "1d".
 */
package org.sonatype.sisu.goodies.common;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the value together with its TimeUnit. equals and hashCode compare milliseconds, so "60s"
 * equals "1m", though toString prints "60 seconds" and "1 minutes". toMillisI narrows the
 * milliseconds with an int cast.
 */
public class Time
{
  private static final Pattern PATTERN = Pattern.compile("\\s*(\\d+)\\s*([a-z]*)\\s*");

  private final long value;

  private final TimeUnit unit;

  public Time(final long value, final TimeUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  public static Time time(final long value, final TimeUnit unit) {
    return new Time(value, unit);
  }

  public static Time millis(final long value) {
    return new Time(value, TimeUnit.MILLISECONDS);
  }

  public static Time seconds(final long value) {
    return new Time(value, TimeUnit.SECONDS);
  }

  public static Time minutes(final long value) {
    return new Time(value, TimeUnit.MINUTES);
  }

  public static Time hours(final long value) {
    return new Time(value, TimeUnit.HOURS);
  }

  public static Time days(final long value) {
    return new Time(value, TimeUnit.DAYS);
  }

  /**
   * Parses a number followed by an optional unit: ms, s, m, h or d (or their long names); no unit
   * means milliseconds.
   */
  public static Time parse(final String input) {
    Matcher m = PATTERN.matcher(input.toLowerCase(Locale.ENGLISH));
    if (!m.matches()) {
      throw new IllegalArgumentException("Invalid time: " + input);
    }
    long value = Long.parseLong(m.group(1));
    switch (m.group(2)) {
      case "":
      case "ms":
      case "millis":
      case "milliseconds":
        return millis(value);
      case "s":
      case "sec":
      case "secs":
      case "seconds":
        return seconds(value);
      case "m":
      case "min":
      case "mins":
      case "minutes":
        return minutes(value);
      case "h":
      case "hours":
        return hours(value);
      case "d":
      case "days":
        return days(value);
      default:
        throw new IllegalArgumentException("Invalid time unit: " + input);
    }
  }

  public long value() {
    return value;
  }

  public TimeUnit unit() {
    return unit;
  }

  public long toMillis() {
    return unit.toMillis(value);
  }

  public int toMillisI() {
    return (int) toMillis();
  }

  public long toSeconds() {
    return unit.toSeconds(value);
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof Time && ((Time) o).toMillis() == toMillis();
  }

  @Override
  public int hashCode() {
    return Long.hashCode(toMillis());
  }

  @Override
  public String toString() {
    return value + " " + unit.name().toLowerCase(Locale.ENGLISH);
  }
}
