/*
 * Stand-in for the host's CapabilityValidators: validators over the registered capabilities.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;

import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

public class CapabilityValidators
{
  private final CapabilityRegistry registry;

  CapabilityValidators(final CapabilityRegistry registry) {
    this.registry = registry;
  }

  /**
   * Valid unless a capability of the type has the same values of the keys (with no keys: unless one
   * of the type exists).
   */
  public Validator uniquePer(final CapabilityType type, final String... keys) {
    return uniquePerExcluding(null, type, keys);
  }

  /**
   * As {@link #uniquePer}, leaving out the capability with the id.
   */
  public Validator uniquePerExcluding(final CapabilityIdentity id, final CapabilityType type, final String... keys) {
    String what = keys.length == 0 ? "" : " with the same " + String.join(", ", keys);
    return new Validator()
    {
      @Override
      public ValidationResult validate(final Map<String, String> properties) {
        for (CapabilityReference reference : registry.get(capabilities().withType(type))) {
          if (!reference.context().id().equals(id) && Arrays.stream(keys).allMatch(
              key -> Objects.equals(properties.get(key), reference.context().properties().get(key)))) {
            return new DefaultValidationResult().add(keys.length == 0 ? "*" : keys[0], explainInvalid());
          }
        }
        return ValidationResult.VALID;
      }

      @Override
      public String explainValid() {
        return "Only one capability of type " + type + what;
      }

      @Override
      public String explainInvalid() {
        return "A capability of type " + type + what + " already exists";
      }
    };
  }
}
