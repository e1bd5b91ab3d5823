/*
 * Stand-in for the host's ConditionEvent: posted on the event bus when a condition's state changes.
 */
package org.sonatype.nexus.plugins.capabilities;

public abstract class ConditionEvent
{
  private final Condition condition;

  protected ConditionEvent(final Condition condition) {
    this.condition = condition;
  }

  public Condition getCondition() {
    return condition;
  }

  /**
   * The state the condition changed to (it may have changed again by the time this is handled).
   */
  public abstract boolean isSatisfied();

  public static class Satisfied
      extends ConditionEvent
  {
    public Satisfied(final Condition condition) {
      super(condition);
    }

    @Override
    public boolean isSatisfied() {
      return true;
    }
  }

  public static class Unsatisfied
      extends ConditionEvent
  {
    public Unsatisfied(final Condition condition) {
      super(condition);
    }

    @Override
    public boolean isSatisfied() {
      return false;
    }
  }
}
