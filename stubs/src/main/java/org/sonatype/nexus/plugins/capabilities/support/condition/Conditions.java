/*
 * Stand-in for the host's Conditions: the factory of the conditions capabilities ask for.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import javax.inject.Inject;

import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

public class Conditions
{
  private final EventBus eventBus;

  private final CapabilityRegistry registry;

  private final CapabilityIdentity owner;

  @Inject
  public Conditions(final EventBus eventBus, final CapabilityRegistry registry) {
    this(eventBus, registry, null);
  }

  private Conditions(final EventBus eventBus, final CapabilityRegistry registry, final CapabilityIdentity owner) {
    this.eventBus = checkNotNull(eventBus);
    this.registry = checkNotNull(registry);
    this.owner = owner;
  }

  /**
   * The conditions as the capability with the id asks for them.
   */
  public Conditions forCapability(final CapabilityIdentity owner) {
    return new Conditions(eventBus, registry, owner);
  }

  public LogicalConditions logical() {
    return new LogicalConditions(eventBus);
  }

  public CapabilityConditions capabilities() {
    return new CapabilityConditions(eventBus, registry, owner);
  }
}
