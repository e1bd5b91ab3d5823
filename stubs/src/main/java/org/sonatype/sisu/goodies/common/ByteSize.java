/*
 * Stand-in for the goodies library's ByteSize: a number of bytes, parsed from text such as "512",
 * "64kb", "32mb" or "1g".
 */
package org.sonatype.sisu.goodies.common;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a size as a long byte count; parse lower-cases the text and multiplies by a power of 1024
 * for the unit, so "32MB" gives 32 × 1024 × 1024 = 33554432 bytes.
 */
public class ByteSize
{
  private static final Pattern PATTERN = Pattern.compile("\\s*(\\d+)\\s*([a-z]*)\\s*");

  private static final long K = 1024;

  private final long bytes;

  public ByteSize(final long bytes) {
    this.bytes = bytes;
  }

  public static ByteSize bytes(final long value) {
    return new ByteSize(value);
  }

  public static ByteSize kiloBytes(final long value) {
    return new ByteSize(value * K);
  }

  public static ByteSize megaBytes(final long value) {
    return new ByteSize(value * K * K);
  }

  public static ByteSize gigaBytes(final long value) {
    return new ByteSize(value * K * K * K);
  }

  /**
   * Parses a number followed by an optional unit: b, k/kb, m/mb, g/gb; no unit means bytes.
   */
  public static ByteSize parse(final String input) {
    Matcher m = PATTERN.matcher(input.toLowerCase(Locale.ENGLISH));
    if (!m.matches()) {
      throw new IllegalArgumentException("Invalid byte size: " + input);
    }
    long value = Long.parseLong(m.group(1));
    switch (m.group(2)) {
      case "":
      case "b":
        return bytes(value);
      case "k":
      case "kb":
        return kiloBytes(value);
      case "m":
      case "mb":
        return megaBytes(value);
      case "g":
      case "gb":
        return gigaBytes(value);
      default:
        throw new IllegalArgumentException("Invalid byte size unit: " + input);
    }
  }

  public long toBytes() {
    return bytes;
  }

  public int toBytesI() {
    return (int) bytes;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof ByteSize && ((ByteSize) o).bytes == bytes;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(bytes);
  }

  @Override
  public String toString() {
    return bytes + " bytes";
  }
}
