/*
 * Makes the Smart Proxy plugin's static security resource available to the security realm tooling.
 * @Typed exposes the bean only as StaticSecurityResource, and the support superclass does the
 * work, given the injected plugin.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.StaticSecurityResourceSupport;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.security.realms.tools.StaticSecurityResource;

/**
 * {@link StaticSecurityResource} implementation.
 *
 */
@Named
@Singleton
@Typed(StaticSecurityResource.class)
public class StaticSecurityResourceImpl
    extends StaticSecurityResourceSupport
{
  @Inject
  public StaticSecurityResourceImpl(final SmartProxyPlugin plugin) {
    super(plugin);
  }
}
