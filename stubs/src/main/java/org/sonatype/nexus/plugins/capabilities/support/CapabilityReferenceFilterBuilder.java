/*
 * Stand-in for the host's CapabilityReferenceFilterBuilder: predicates selecting registered
 * capabilities by type and by a property's value.
 */
package org.sonatype.nexus.plugins.capabilities.support;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.google.common.base.Predicate;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;

public class CapabilityReferenceFilterBuilder
{
  public static CapabilityReferenceFilter capabilities() {
    return new CapabilityReferenceFilter();
  }

  public static class CapabilityReferenceFilter
      implements Predicate<CapabilityReference>
  {
    private CapabilityType type;

    private final Map<String, String> properties = new HashMap<>();

    public CapabilityReferenceFilter withType(final CapabilityType type) {
      this.type = type;
      return this;
    }

    public CapabilityReferenceFilter withProperty(final String key, final String value) {
      properties.put(key, value);
      return this;
    }

    /**
     * Capabilities whose property {@code key} names the repository.
     */
    public CapabilityReferenceFilter onRepository(final String key, final String repositoryId) {
      return withProperty(key, repositoryId);
    }

    @Override
    public boolean apply(final CapabilityReference input) {
      if (input == null || (type != null && !type.equals(input.context().type()))) {
        return false;
      }
      Map<String, String> actual = input.context().properties();
      for (Map.Entry<String, String> entry : properties.entrySet()) {
        if (!Objects.equals(entry.getValue(), actual.get(entry.getKey()))) {
          return false;
        }
      }
      return true;
    }
  }
}
