/*
 * Stand-in for the host's DefaultValidationResult: a ValidationResult that violations are added to.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;

public class DefaultValidationResult
    implements ValidationResult
{
  private final List<Violation> violations = new ArrayList<>();

  public DefaultValidationResult add(final String key, final String message) {
    violations.add(new Violation()
    {
      @Override
      public String key() {
        return key;
      }

      @Override
      public String message() {
        return message;
      }
    });
    return this;
  }

  public DefaultValidationResult add(final ValidationResult result) {
    violations.addAll(result.violations());
    return this;
  }

  @Override
  public boolean isValid() {
    return violations.isEmpty();
  }

  @Override
  public List<Violation> violations() {
    return violations;
  }
}
