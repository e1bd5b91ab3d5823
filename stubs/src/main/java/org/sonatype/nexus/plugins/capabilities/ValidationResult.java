/*
 * Stand-in for the host's ValidationResult: the violations a Validator found.
 */
package org.sonatype.nexus.plugins.capabilities;

import java.util.Collections;
import java.util.List;

public interface ValidationResult
{
  ValidationResult VALID = new ValidationResult()
  {
    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public List<Violation> violations() {
      return Collections.emptyList();
    }
  };

  boolean isValid();

  List<Violation> violations();

  interface Violation
  {
    /**
     * The property the violation is about ("*" for none).
     */
    String key();

    String message();
  }
}
