/*
 * Stand-in for the plug-in kit's UriValidator: the property, when given, must be a URI.
 */
package com.telralix.nexus.pluginkit.support.capability;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import com.telralix.nexus.pluginkit.support.Tokens;
import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.validator.DefaultValidationResult;

import static com.google.common.base.Preconditions.checkNotNull;

public class UriValidator
    implements Validator
{
  private final String key;

  public UriValidator(final String key) {
    this.key = checkNotNull(key);
  }

  @Override
  public ValidationResult validate(final Map<String, String> properties) {
    String value = properties.get(key);
    if (!Tokens.isEmpty(value)) {
      try {
        new URI(value.trim());
      }
      catch (URISyntaxException e) {
        return new DefaultValidationResult().add(key, explainInvalid() + ": " + e.getMessage());
      }
    }
    return ValidationResult.VALID;
  }

  @Override
  public String explainValid() {
    return key + " is a valid URI";
  }

  @Override
  public String explainInvalid() {
    return key + " is not a valid URI";
  }
}
