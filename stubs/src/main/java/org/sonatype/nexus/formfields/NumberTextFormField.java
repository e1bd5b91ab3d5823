/*
 * Stand-in for the host's NumberTextFormField: a number field.
 */
package org.sonatype.nexus.formfields;

public class NumberTextFormField
    extends AbstractFormField
{
  public NumberTextFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  @Override
  public String getType() {
    return "number";
  }
}
