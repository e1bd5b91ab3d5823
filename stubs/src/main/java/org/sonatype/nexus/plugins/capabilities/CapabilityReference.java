/*
 * Stand-in for the host's CapabilityReference: a registered capability.
 */
package org.sonatype.nexus.plugins.capabilities;

public interface CapabilityReference
{
  CapabilityContext context();

  Capability capability();

  <T extends Capability> T capabilityAs(Class<T> type);
}
