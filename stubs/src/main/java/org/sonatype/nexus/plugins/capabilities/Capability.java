/*
 * Stand-in for the host's Capability: what the host's capability registry calls on a capability.
 */
package org.sonatype.nexus.plugins.capabilities;

public interface Capability
{
  /**
   * Called once, right after the registry created the capability.
   */
  void init(CapabilityContext context);

  /**
   * Called when the capability is added and when it is loaded at start.
   */
  void onLoad() throws Exception;

  /**
   * Called after the capability's properties changed.
   */
  void onUpdate() throws Exception;

  void onRemove() throws Exception;

  void onActivate() throws Exception;

  void onPassivate() throws Exception;

  /**
   * Active while this is satisfied (and the capability is enabled); null: always.
   */
  Condition activationCondition();

  /**
   * The capability is removed when this stops being satisfied; null: always valid.
   */
  Condition validityCondition();

  String description() throws Exception;

  String status() throws Exception;
}
