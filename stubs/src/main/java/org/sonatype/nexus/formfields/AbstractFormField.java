/*
 * Stand-in for the host's AbstractFormField: the common members of the form fields.
 */
package org.sonatype.nexus.formfields;

public abstract class AbstractFormField
    implements FormField
{
  private final String id;

  private final String label;

  private final String helpText;

  private final boolean required;

  protected AbstractFormField(final String id, final String label, final String helpText, final boolean required) {
    this.id = id;
    this.label = label;
    this.helpText = helpText;
    this.required = required;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getHelpText() {
    return helpText;
  }

  @Override
  public boolean isRequired() {
    return required;
  }
}
