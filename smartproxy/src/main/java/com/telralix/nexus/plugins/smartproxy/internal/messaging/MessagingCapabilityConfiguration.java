/*
 * Carries no settings: the constructor only rejects a null property map, matching the descriptor's
 * empty form.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link MessagingCapability} configuration.
 */
public class MessagingCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  public MessagingCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);
  }
}
