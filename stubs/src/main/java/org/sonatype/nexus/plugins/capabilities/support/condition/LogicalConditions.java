/*
 * Stand-in for the host's LogicalConditions: a condition satisfied when all (and) or any (or) of its
 * conditions are. It follows its conditions' ConditionEvents, taking the state each event carries.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import java.util.Arrays;
import java.util.List;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.ConditionEvent;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

public class LogicalConditions
{
  private final EventBus eventBus;

  public LogicalConditions(final EventBus eventBus) {
    this.eventBus = checkNotNull(eventBus);
  }

  public Condition and(final Condition... conditions) {
    return new Composite(eventBus, true, conditions);
  }

  public Condition or(final Condition... conditions) {
    return new Composite(eventBus, false, conditions);
  }

  private static class Composite
      extends ConditionSupport
  {
    private final boolean and;

    private final List<Condition> conditions;

    private Composite(final EventBus eventBus, final boolean and, final Condition... conditions) {
      super(eventBus);
      this.and = and;
      this.conditions = Arrays.asList(conditions);
    }

    @Override
    protected void doBind() {
      for (Condition condition : conditions) {
        condition.bind();
      }
      getEventBus().register(this);
      evaluate(null);
    }

    @Override
    protected void doRelease() {
      getEventBus().unregister(this);
      for (Condition condition : conditions) {
        condition.release();
      }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handle(final ConditionEvent event) {
      if (conditions.stream().anyMatch(c -> c == event.getCondition())) {
        evaluate(event);
      }
    }

    private void evaluate(final ConditionEvent event) {
      boolean result = and;
      for (Condition condition : conditions) {
        boolean satisfied = event != null && condition == event.getCondition() ? event.isSatisfied() : condition.isSatisfied();
        result = and ? result && satisfied : result || satisfied;
      }
      setSatisfied(result);
    }

    @Override
    public String explainSatisfied() {
      return explain(true);
    }

    @Override
    public String explainUnsatisfied() {
      return explain(false);
    }

    /**
     * An and is unsatisfied for its unsatisfied conditions, an or satisfied for its satisfied ones.
     */
    private String explain(final boolean satisfied) {
      StringBuilder buff = new StringBuilder();
      for (Condition condition : conditions) {
        if (satisfied == condition.isSatisfied()) {
          buff.append(buff.length() == 0 ? "" : (and ? " AND " : " OR "))
              .append(satisfied ? condition.explainSatisfied() : condition.explainUnsatisfied());
        }
      }
      return buff.toString();
    }
  }
}
