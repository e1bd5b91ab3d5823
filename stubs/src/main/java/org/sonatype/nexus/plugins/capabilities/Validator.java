/*
 * Stand-in for the host's Validator: checks a capability's properties.
 */
package org.sonatype.nexus.plugins.capabilities;

import java.util.Map;

public interface Validator
{
  ValidationResult validate(Map<String, String> properties);

  String explainValid();

  String explainInvalid();
}
