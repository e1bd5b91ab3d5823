/*
 * Stand-in for the host's CapabilityBooterSupport: a component the host runs once at start, after
 * the capability registry loaded, to add the capabilities a plug-in needs.
 */
package org.sonatype.nexus.plugins.capabilities.support;

import java.util.Collections;
import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

public abstract class CapabilityBooterSupport
    extends ComponentSupport
{
  /**
   * Called by the host at start.
   */
  public void start(final CapabilityRegistry registry) {
    try {
      boot(registry);
    }
    catch (Exception e) {
      log.error("Failed to boot capabilities", e);
    }
  }

  protected abstract void boot(CapabilityRegistry registry) throws Exception;

  /**
   * Adds a capability of the type unless one exists.
   */
  protected void maybeAddCapability(final CapabilityRegistry registry,
                                    final CapabilityType type,
                                    final boolean enabled,
                                    final String notes,
                                    final Map<String, String> properties)
      throws Exception
  {
    if (registry.get(capabilities().withType(type)).isEmpty()) {
      log.info("Adding capability: {}", type);
      registry.add(type, enabled, notes, properties == null ? Collections.<String, String>emptyMap() : properties);
    }
  }
}
