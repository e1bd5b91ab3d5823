/*
 * Stand-in for the host's TextAreaFormField: a multi-line text field.
 */
package org.sonatype.nexus.formfields;

public class TextAreaFormField
    extends AbstractFormField
{
  public TextAreaFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  @Override
  public String getType() {
    return "textarea";
  }
}
