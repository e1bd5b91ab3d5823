/*
 * Stand-in for the host's exception telling that a configuration is invalid, with the validation
 * response that says why.
 */
package org.sonatype.configuration.validation;

public class InvalidConfigurationException
    extends Exception
{
  private final ValidationResponse validationResponse;

  public InvalidConfigurationException(final ValidationResponse validationResponse) {
    super("Invalid configuration: " + validationResponse);
    this.validationResponse = validationResponse;
  }

  public ValidationResponse getValidationResponse() {
    return validationResponse;
  }
}
