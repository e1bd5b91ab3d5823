/*
 * On the Nexus-stopping event, looks up every registered connector and secure-connector capability
 * and calls stop on each one. Plain connectors are stopped before secure ones. A failure is logged
 * and skipped, so one failing connector does not keep the remaining ones from being stopped.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

/**
 * Listens for {@link NexusStoppingEvent} to stop all connectors.
 */
@Named
@Singleton
public class StopConnectorsEventInspector
  extends ComponentSupport
  implements EventInspector
{
  private final CapabilityRegistry capabilityRegistry;

  @Inject
  public StopConnectorsEventInspector(final CapabilityRegistry capabilityRegistry) {
    this.capabilityRegistry = checkNotNull(capabilityRegistry);
  }

  @Override
  public boolean accepts(final Event<?> event) {
    // Only NexusStoppingEvent instances are accepted; every other event type is declined.
    return event instanceof NexusStoppingEvent;
  }

  @Override
  public void inspect(final Event<?> event) {
    // The event argument is not read; receiving the call is itself the shutdown signal.
    log.info("Stopping all connectors");

    // stop "connector" capabilities
    for (CapabilityReference ref : capabilityRegistry.get(capabilities().withType(ConnectorCapabilityDescriptor.TYPE))) {
      // The reference is converted to the concrete class so its stop method can be called.
      ConnectorCapability capability = ref.capabilityAs(ConnectorCapability.class);
      try {
        capability.stop();
      }
      catch (Exception e) {
        log.warn("Failed to stop connector capability; ignoring", e);
      }
    }

    // stop "secure-connector" capabilities
    for (CapabilityReference ref : capabilityRegistry.get(capabilities().withType(SecureConnectorCapabilityDescriptor.TYPE))) {
      SecureConnectorCapability capability = ref.capabilityAs(SecureConnectorCapability.class);
      try {
        // Only the connector is stopped here; the capability stays registered and is not
        // passivated.
        capability.stop();
      }
      catch (Exception e) {
        log.warn("Failed to stop secure-connector capability; ignoring", e);
      }
    }
  }
}
