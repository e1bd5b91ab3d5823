/*
 * Stand-in for the host's CapabilityDescriptor: a capability type's name, form fields, validators
 * and about text.
 */
package org.sonatype.nexus.plugins.capabilities;

import java.util.List;

import org.sonatype.nexus.formfields.FormField;

public interface CapabilityDescriptor
{
  CapabilityType type();

  String name();

  List<FormField> formFields();

  /**
   * Validates the properties of a capability being added; null: none.
   */
  Validator validator();

  /**
   * Validates the properties of the capability being updated; null: none.
   */
  Validator validator(CapabilityIdentity id);

  String about() throws Exception;
}
