/*
 * Stand-in for the host's CapabilityRegistry: adds, updates, removes and finds the node's
 * capabilities (persisted by the host).
 */
package org.sonatype.nexus.plugins.capabilities;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import com.google.common.base.Predicate;
import org.sonatype.configuration.validation.InvalidConfigurationException;

public interface CapabilityRegistry
{
  /**
   * @throws InvalidConfigurationException when the type's validator refuses the properties
   */
  CapabilityReference add(CapabilityType type, boolean enabled, String notes, Map<String, String> properties)
      throws InvalidConfigurationException, IOException;

  CapabilityReference update(CapabilityIdentity id, boolean enabled, String notes, Map<String, String> properties)
      throws InvalidConfigurationException, IOException;

  CapabilityReference remove(CapabilityIdentity id) throws InvalidConfigurationException, IOException;

  /**
   * @return null when there is none with the id
   */
  CapabilityReference get(CapabilityIdentity id);

  Collection<? extends CapabilityReference> get(Predicate<CapabilityReference> filter);

  Collection<? extends CapabilityReference> getAll();
}
