/*
 * Stand-in for the host's FormField: a field of a capability's form; its id is the property key.
 */
package org.sonatype.nexus.formfields;

public interface FormField
{
  boolean MANDATORY = true;

  boolean OPTIONAL = false;

  String getType();

  String getId();

  String getLabel();

  String getHelpText();

  boolean isRequired();
}
