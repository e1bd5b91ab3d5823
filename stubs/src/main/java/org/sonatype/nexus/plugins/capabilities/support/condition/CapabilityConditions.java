/*
 * Stand-in for the host's CapabilityConditions: conditions on other capabilities, following the
 * CapabilityEvents the registry posts.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import org.sonatype.nexus.plugins.capabilities.CapabilityEvent;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

public class CapabilityConditions
{
  private final EventBus eventBus;

  private final CapabilityRegistry registry;

  private final CapabilityIdentity owner;

  public CapabilityConditions(final EventBus eventBus, final CapabilityRegistry registry,
                              final CapabilityIdentity owner)
  {
    this.eventBus = checkNotNull(eventBus);
    this.registry = checkNotNull(registry);
    this.owner = owner;
  }

  /**
   * Satisfied while a capability of the type is active.
   */
  public Condition capabilityOfTypeActive(final CapabilityType type) {
    return new EventCondition(eventBus, false)
    {
      @Subscribe
      @AllowConcurrentEvents
      public void handle(final CapabilityEvent event) {
        if (type.equals(event.getReference().context().type())) {
          evaluate();
        }
      }

      @Override
      protected void evaluate() {
        setSatisfied(registry.get(capabilities().withType(type)).stream().anyMatch(r -> r.context().isActive()));
      }

      @Override
      public String explainSatisfied() {
        return type + " is active";
      }

      @Override
      public String explainUnsatisfied() {
        return type + " is not active";
      }
    };
  }

  /**
   * Unsatisfied while the capability is being updated.
   */
  public Condition passivateCapabilityDuringUpdate(final CapabilityIdentity id) {
    return new EventCondition(eventBus, true)
    {
      @Subscribe
      @AllowConcurrentEvents
      public void handle(final CapabilityEvent.BeforeUpdate event) {
        update(event.getReference(), false);
      }

      @Subscribe
      @AllowConcurrentEvents
      public void handle(final CapabilityEvent.AfterUpdate event) {
        update(event.getReference(), true);
      }

      private void update(final CapabilityReference reference, final boolean satisfied) {
        if (id.equals(reference.context().id())) {
          setSatisfied(satisfied);
        }
      }

      @Override
      public String explainSatisfied() {
        return "Not being updated";
      }

      @Override
      public String explainUnsatisfied() {
        return "Being updated";
      }
    };
  }

  /**
   * Unsatisfied while the capability asking for the condition is being updated.
   */
  public Condition passivateCapabilityDuringUpdate() {
    checkState(owner != null, "No capability");
    return passivateCapabilityDuringUpdate(owner);
  }

  /**
   * A condition listening on the event bus while bound.
   */
  abstract static class EventCondition
      extends ConditionSupport
  {
    EventCondition(final EventBus eventBus, final boolean satisfied) {
      super(eventBus, satisfied);
    }

    @Override
    protected void doBind() {
      getEventBus().register(this);
      evaluate();
    }

    @Override
    protected void doRelease() {
      getEventBus().unregister(this);
    }

    protected void evaluate() {
      // state follows events only
    }
  }
}
