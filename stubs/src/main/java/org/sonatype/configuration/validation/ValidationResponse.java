/*
 * Stand-in for the host's configuration validation response: the validation errors found.
 */
package org.sonatype.configuration.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResponse
{
  private final List<ValidationMessage> validationErrors = new ArrayList<>();

  public void addValidationError(final ValidationMessage message) {
    validationErrors.add(message);
  }

  public List<ValidationMessage> getValidationErrors() {
    return validationErrors;
  }

  public boolean isValid() {
    return validationErrors.isEmpty();
  }

  @Override
  public String toString() {
    return validationErrors.toString();
  }
}
