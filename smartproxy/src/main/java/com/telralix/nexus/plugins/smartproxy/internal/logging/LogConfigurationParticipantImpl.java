/*
 * Supplies a logback configuration resource to the Nexus logging setup. An injected flag, which
 * defaults to true, chooses between a normal variant and a -disabled variant.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.google.common.base.Throwables;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.log.LogConfigurationParticipant;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkState;

/**
 * Default {@link LogConfigurationParticipant}
 */
@Named
@Singleton
@Typed(LogConfigurationParticipant.class)
public class LogConfigurationParticipantImpl
  extends ComponentSupport
  implements LogConfigurationParticipant
{
  @NonNls
  private static final String CPREFIX = "${smartproxy.logConfigurationParticipant";

  private final boolean enabled;

  @Inject
  public LogConfigurationParticipantImpl(final @Named(CPREFIX + ".enabled:-true}") boolean enabled)
  {
    this.enabled = enabled;
    log.debug("Enabled: {}", enabled);
  }

  @Override
  public String getName() {
    // Always reports the enabled variant's name whatever the flag, while getConfiguration streams
    // the variant that the flag selects.
    return getResourceName(true);
  }

  private String getResourceName(final boolean enabled) {
    String suffix = "";
    if (!enabled) {
      suffix = "-disabled";
    }
    // For example, with the flag false this yields logback-<ID_PREFIX>-disabled.xml, resolved
    // relative to this class's package.
    return String.format("logback-%s%s.xml", SmartProxyPlugin.ID_PREFIX, suffix);
  }

  @Override
  public InputStream getConfiguration() {
    URL resource = getClass().getResource(getResourceName(enabled));
    log.debug("Using resource: {}", resource);
    // A missing resource fails with IllegalStateException, and an open failure is rethrown
    // unchecked; the caller owns closing the returned stream.
    checkState(resource != null);
    try {
      return resource.openStream();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }
}
