/*
 * Stand-in for the host's RepositoryValidators: validators of the repository a property names.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import java.util.Map;

import javax.inject.Provider;

import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;

public class RepositoryValidators
{
  private final Provider<RepositoryRegistry> repositories;

  RepositoryValidators(final Provider<RepositoryRegistry> repositories) {
    this.repositories = repositories;
  }

  /**
   * Valid when the property names a repository of the facet.
   */
  public Validator repositoryOfType(final CapabilityType type, final String key, final Class<?> facet) {
    return new Validator()
    {
      @Override
      public ValidationResult validate(final Map<String, String> properties) {
        String id = properties.get(key);
        try {
          if (id != null) {
            repositories.get().getRepositoryWithFacet(id, facet);
            return ValidationResult.VALID;
          }
        }
        catch (NoSuchRepositoryException e) {
          // invalid
        }
        return new DefaultValidationResult().add(key, explainInvalid());
      }

      @Override
      public String explainValid() {
        return "Repository is a " + facet.getSimpleName();
      }

      @Override
      public String explainInvalid() {
        return "Repository must be a " + facet.getSimpleName() + " for " + type;
      }
    };
  }
}
