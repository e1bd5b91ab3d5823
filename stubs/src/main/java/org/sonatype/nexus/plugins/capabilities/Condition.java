/*
 * Stand-in for the host's Condition: a state a capability's activation or validity depends on. A
 * condition announces each change of its state on the event bus as a ConditionEvent.
 */
package org.sonatype.nexus.plugins.capabilities;

public interface Condition
{
  boolean isSatisfied();

  /**
   * Starts watching what the condition depends on.
   */
  Condition bind();

  Condition release();

  String explainSatisfied();

  String explainUnsatisfied();
}
