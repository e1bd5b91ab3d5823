/*
 * Stand-in for the host's ValidationMessage: one validation error, on a key.
 */
package org.sonatype.configuration.validation;

public class ValidationMessage
{
  private final String key;

  private final String message;

  public ValidationMessage(final String key, final String message) {
    this.key = key;
    this.message = message;
  }

  public String getKey() {
    return key;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return key + ": " + message;
  }
}
