/*
 * Stand-in for the host's Conditions: the factory of the conditions capabilities ask for.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import javax.inject.Inject;
import javax.inject.Provider;

import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

public class Conditions
{
  private final EventBus eventBus;

  private final CapabilityRegistry registry;

  private final Provider<RepositoryRegistry> repositories;

  private final CapabilityIdentity owner;

  @Inject
  public Conditions(final EventBus eventBus, final CapabilityRegistry registry,
                    final Provider<RepositoryRegistry> repositories)
  {
    this(eventBus, registry, repositories, null);
  }

  private Conditions(final EventBus eventBus, final CapabilityRegistry registry,
                     final Provider<RepositoryRegistry> repositories, final CapabilityIdentity owner)
  {
    this.eventBus = checkNotNull(eventBus);
    this.registry = checkNotNull(registry);
    this.repositories = checkNotNull(repositories);
    this.owner = owner;
  }

  /**
   * The conditions as the capability with the id asks for them.
   */
  public Conditions forCapability(final CapabilityIdentity owner) {
    return new Conditions(eventBus, registry, repositories, owner);
  }

  public LogicalConditions logical() {
    return new LogicalConditions(eventBus);
  }

  public CapabilityConditions capabilities() {
    return new CapabilityConditions(eventBus, registry, owner);
  }

  public RepositoryConditions repository() {
    return new RepositoryConditions(eventBus, repositories);
  }
}
