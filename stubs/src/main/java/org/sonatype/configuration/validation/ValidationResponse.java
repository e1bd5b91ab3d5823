/*
 * Stand-in for the host's ValidationResponse: the validation errors of a configuration.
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
}
