/*
 * Stand-in for the host's InvalidConfigurationException: a configuration refused with its
 * validation errors.
 */
package org.sonatype.configuration.validation;

public class InvalidConfigurationException
    extends Exception
{
  private final ValidationResponse validationResponse;

  public InvalidConfigurationException(final ValidationResponse validationResponse) {
    super(String.valueOf(validationResponse.getValidationErrors()));
    this.validationResponse = validationResponse;
  }

  public ValidationResponse getValidationResponse() {
    return validationResponse;
  }
}
