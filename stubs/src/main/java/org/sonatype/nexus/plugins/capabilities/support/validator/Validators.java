/*
 * Stand-in for the host's Validators: the factory of the validators capability descriptors ask for.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import javax.inject.Inject;

import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

import static com.google.common.base.Preconditions.checkNotNull;

public class Validators
{
  private final CapabilityRegistry registry;

  @Inject
  public Validators(final CapabilityRegistry registry) {
    this.registry = checkNotNull(registry);
  }

  public LogicalValidators logical() {
    return new LogicalValidators();
  }

  public CapabilityValidators capability() {
    return new CapabilityValidators(registry);
  }
}
