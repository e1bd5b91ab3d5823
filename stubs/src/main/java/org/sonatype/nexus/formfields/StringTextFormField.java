/*
 * Stand-in for the host's StringTextFormField: a text field.
 */
package org.sonatype.nexus.formfields;

public class StringTextFormField
    extends AbstractFormField
{
  public StringTextFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  @Override
  public String getType() {
    return "string";
  }
}
