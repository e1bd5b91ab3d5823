/*
 * Stand-in for the host's RepoOrGroupComboFormField: a choice of a repository or group (its id).
 */
package org.sonatype.nexus.formfields;

public class RepoOrGroupComboFormField
    extends AbstractFormField
{
  public RepoOrGroupComboFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  @Override
  public String getType() {
    return "repo-or-group";
  }
}
