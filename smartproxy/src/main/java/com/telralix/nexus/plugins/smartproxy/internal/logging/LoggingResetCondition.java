package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.google.common.eventbus.Subscribe;

import org.sonatype.nexus.plugins.capabilities.support.condition.ConditionSupport;
import org.sonatype.sisu.goodies.eventbus.EventBus;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * {@link Condition} that is {@link #notSatisfied} when a {@link LoggingEvent.Reset} is emitted, and reverts
 * back to {@link #satisfied} as soon as its handled it. This allows dependent {@link Capability} instances
 * to refresh their state when logging is reset.
 */
public class LoggingResetCondition
  extends ConditionSupport
{
  private interface Messages
    extends MessageBundle
  {
    @DefaultMessage("Logging is normal")
    String satisfied();

    @DefaultMessage("Logging is being reset")
    String unsatisfied();
  }

  private static final Messages messages = I18N.create(Messages.class);

  public LoggingResetCondition(final EventBus eventBus) {
    // The condition starts out satisfied.
    super(eventBus, true);
  }

  /**
   * Reset events arrive only between doBind and doRelease, while this condition is registered on
   * the bus.
   */
  @Subscribe
  public void handle(final LoggingEvent.Reset event) {
    // rather than just set internal state to satisfied=false, do it two-step relaying on events
    // this allows registered listeners to get notified
    setSatisfied(false);
    // Satisfied again right away. Listeners still see the false-then-true pair, e.g. a dependent
    // capability passivates and then activates again.
    setSatisfied(true);
  }

  @Override
  protected void doBind() {
    getEventBus().register(this);
  }

  @Override
  protected void doRelease() {
    getEventBus().unregister(this);
  }

  @Override
  public String toString() {
    // Always reports the satisfied text, whatever the current state.
    return explainSatisfied();
  }

  @Override
  public String explainSatisfied() {
    return messages.satisfied();
  }

  @Override
  public String explainUnsatisfied() {
    return messages.unsatisfied();
  }
}
