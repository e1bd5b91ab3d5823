/*
 * Stand-in for the host's Validators: the factory of the validators capability descriptors ask for.
 */
package org.sonatype.nexus.plugins.capabilities.support.validator;

import javax.inject.Inject;
import javax.inject.Provider;

import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;

import static com.google.common.base.Preconditions.checkNotNull;

public class Validators
{
  private final CapabilityRegistry registry;

  private final Provider<RepositoryRegistry> repositories;

  @Inject
  public Validators(final CapabilityRegistry registry, final Provider<RepositoryRegistry> repositories) {
    this.registry = checkNotNull(registry);
    this.repositories = checkNotNull(repositories);
  }

  public LogicalValidators logical() {
    return new LogicalValidators();
  }

  public CapabilityValidators capability() {
    return new CapabilityValidators(registry);
  }

  public RepositoryValidators repository() {
    return new RepositoryValidators(repositories);
  }
}
