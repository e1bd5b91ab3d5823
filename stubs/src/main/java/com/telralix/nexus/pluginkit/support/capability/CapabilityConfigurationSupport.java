/*
 * Stand-in for the plug-in kit's CapabilityConfigurationSupport: base of a capability's typed
 * configuration, parsed from its properties.
 */
package com.telralix.nexus.pluginkit.support.capability;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import com.telralix.nexus.pluginkit.support.Tokens;

import static com.google.common.base.Preconditions.checkArgument;

public abstract class CapabilityConfigurationSupport
{
  protected boolean isEmpty(final String value) {
    return Tokens.isEmpty(value);
  }

  /**
   * @throws IllegalArgumentException when the value is empty or no URI
   */
  protected URI parseUri(final String value) {
    checkArgument(!isEmpty(value), "URI required");
    try {
      return new URI(value.trim());
    }
    catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid URI: " + value, e);
    }
  }

  protected URI parseUri(final String value, final URI defaultValue) {
    return isEmpty(value) ? defaultValue : parseUri(value);
  }

  protected boolean parseBoolean(final String value, final boolean defaultValue) {
    return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /**
   * The configuration as capability properties.
   */
  public Map<String, String> asMap() {
    return new HashMap<>();
  }
}
