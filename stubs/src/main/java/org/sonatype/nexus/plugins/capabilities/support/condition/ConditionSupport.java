/*
 * Stand-in for the host's ConditionSupport: a Condition that posts a ConditionEvent on the event bus
 * each time its state changes; subclasses watch what they depend on between doBind and doRelease.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.ConditionEvent;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class ConditionSupport
    extends ComponentSupport
    implements Condition
{
  private final EventBus eventBus;

  private volatile boolean satisfied;

  private boolean bound;

  protected ConditionSupport(final EventBus eventBus, final boolean satisfied) {
    this.eventBus = checkNotNull(eventBus);
    this.satisfied = satisfied;
  }

  protected ConditionSupport(final EventBus eventBus) {
    this(eventBus, false);
  }

  public EventBus getEventBus() {
    return eventBus;
  }

  @Override
  public boolean isSatisfied() {
    return satisfied;
  }

  protected void setSatisfied(final boolean satisfied) {
    if (this.satisfied != satisfied) {
      this.satisfied = satisfied;
      log.trace("{} {}", this, satisfied ? "satisfied" : "unsatisfied");
      eventBus.post(satisfied ? new ConditionEvent.Satisfied(this) : new ConditionEvent.Unsatisfied(this));
    }
  }

  @Override
  public final synchronized Condition bind() {
    if (!bound) {
      bound = true;
      doBind();
    }
    return this;
  }

  @Override
  public final synchronized Condition release() {
    if (bound) {
      bound = false;
      doRelease();
    }
    return this;
  }

  protected abstract void doBind();

  protected abstract void doRelease();

  @Override
  public String toString() {
    return isSatisfied() ? explainSatisfied() : explainUnsatisfied();
  }
}
