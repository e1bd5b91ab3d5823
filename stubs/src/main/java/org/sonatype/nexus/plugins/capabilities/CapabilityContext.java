/*
 * Stand-in for the host's CapabilityContext: a capability's registry entry as its capability sees it.
 */
package org.sonatype.nexus.plugins.capabilities;

import java.util.Map;

public interface CapabilityContext
{
  CapabilityIdentity id();

  CapabilityType type();

  CapabilityDescriptor descriptor();

  Map<String, String> properties();

  String notes();

  boolean isEnabled();

  boolean isActive();

  /**
   * Why the capability is (not) active.
   */
  String stateDescription();
}
