/*
 * Stand-in for the host's CheckboxFormField: a check box ("true"/"false").
 */
package org.sonatype.nexus.formfields;

public class CheckboxFormField
    extends AbstractFormField
{
  public CheckboxFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  @Override
  public String getType() {
    return "checkbox";
  }
}
