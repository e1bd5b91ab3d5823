/*
 * Holds the identity capability's configuration: the constructor only requires a non-null property
 * map and keeps none of its entries as settings.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link IdentityCapability} configuration.
 *
 */
public class IdentityCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  public IdentityCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);
  }
}
