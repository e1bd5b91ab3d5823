/*
 * On boot, passes three capability types to the inherited maybeAddCapability in a fixed order:
 * identity, messaging, then secure connector.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityBooterSupport;

/**
 * {@link CapabilityBooterSupport} for Smart Proxy capabilities.
 */
@Named
@Singleton
public class SmartProxyCapabilitiesBooter
  extends CapabilityBooterSupport
{
  @Override
  protected void boot(final CapabilityRegistry registry) throws Exception {
    maybeAddCapability(registry, IdentityCapabilityDescriptor.TYPE, true, null, null);
    maybeAddCapability(registry, MessagingCapabilityDescriptor.TYPE, true, null, null);
    // Unlike the two above, the secure connector gets false as the third argument; the two
    // trailing arguments are null for all three.
    maybeAddCapability(registry, SecureConnectorCapabilityDescriptor.TYPE, false, null, null);
  }
}
