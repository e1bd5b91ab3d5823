/*
 * Starts a host on an empty work folder and expects the identity capability to be active with a
 * node id of 40 hexadecimal characters. It then restarts on the same folder and expects the same
 * node id and the same PEM certificate, so the identity is stored and reused rather than generated
 * again.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

/**
 * The identity capability, added at start, generates the node's key and certificate once.
 */
public class IdentityCapabilityTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private Host host;

  @After
  public void stop() {
    if (host != null) {
      host.stop();
    }
  }

  /**
   * Takes the first capability of the identity type; the iterator throws NoSuchElementException if
   * none was added.
   */
  private CapabilityReference identity() {
    return host.getInjector().getInstance(CapabilityRegistry.class)
        .get(capabilities().withType(IdentityCapabilityDescriptor.TYPE)).iterator().next();
  }

  @Test
  public void identitySurvivesRestartWithSameNodeId() throws Exception {
    host = new Host(work.getRoot(), 0).start();
    assertTrue(identity().context().isActive());
    String nodeId = host.getInjector().getInstance(LocalNodeAccess.class).getId();
    String pem = identity().capabilityAs(IdentityCapability.class).certificateAsPem();
    assertTrue(nodeId.matches("[0-9A-Fa-f]{40}"));
    // The first host is stopped here because the field is then reassigned, and the @After method
    // stops only the second host.
    host.stop();

    host = new Host(work.getRoot(), 0).start();
    assertEquals(nodeId, host.getInjector().getInstance(LocalNodeAccess.class).getId());
    assertEquals(pem, identity().capabilityAs(IdentityCapability.class).certificateAsPem());
  }
}
