/*
 * Stand-in for the host's LogicalValidators: combines validators.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;

public class LogicalValidators
{
  /**
   * Valid when every validator finds the properties valid; reports all their violations.
   */
  public Validator and(final Validator... validators) {
    return new Validator()
    {
      @Override
      public ValidationResult validate(final Map<String, String> properties) {
        DefaultValidationResult result = new DefaultValidationResult();
        for (Validator validator : validators) {
          result.add(validator.validate(properties));
        }
        return result;
      }

      @Override
      public String explainValid() {
        return explain(true);
      }

      @Override
      public String explainInvalid() {
        return explain(false);
      }

      private String explain(final boolean valid) {
        StringBuilder buff = new StringBuilder();
        for (Validator validator : validators) {
          buff.append(buff.length() == 0 ? "" : " AND ").append(valid ? validator.explainValid() : validator.explainInvalid());
        }
        return buff.toString();
      }
    };
  }
}
