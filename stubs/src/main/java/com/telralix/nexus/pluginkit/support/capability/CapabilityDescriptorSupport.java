/*
 * Stand-in for the plug-in kit's CapabilityDescriptorSupport: base of a capability descriptor, with
 * the host's validators and the about text rendered from a template.
 */
package com.telralix.nexus.pluginkit.support.capability;

import javax.inject.Inject;

import org.sonatype.nexus.plugins.capabilities.CapabilityDescriptor;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.validator.Validators;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class CapabilityDescriptorSupport
    extends ComponentSupport
    implements CapabilityDescriptor
{
  private Validators validators;

  @Inject
  public void installValidators(final Validators validators) {
    this.validators = checkNotNull(validators);
  }

  protected Validators validators() {
    return validators;
  }

  @Override
  public Validator validator() {
    return null;
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    return null;
  }

  @Override
  public String about() throws Exception {
    return renderAbout();
  }

  protected String renderAbout() throws Exception {
    return null;
  }

  protected String render(final String template) throws Exception {
    return Templates.render(getClass(), template, new TemplateParameters());
  }
}
