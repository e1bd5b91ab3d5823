/*
 * Resolves the URL of the broker configuration script. A regular file with the script's name in
 * the Smart Proxy configuration directory takes precedence, and otherwise the copy bundled as a
 * resource next to this class is used.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import com.telralix.nexus.plugins.smartproxy.SmartProxyConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Locates the broker configuration script: {@code smartproxy-broker.js} in the configuration directory
 * when present, else the default script shipped beside this class.
 */
@Named
@Singleton
public class BrokerServiceConfigurationLoader
    extends ComponentSupport
{
  @NonNls
  private static final String SCRIPT_NAME = "smartproxy-broker.js";

  private final SmartProxyConfiguration config;

  @Inject
  public BrokerServiceConfigurationLoader(final SmartProxyConfiguration config) {
    this.config = checkNotNull(config);
  }

  public URL getUrl() throws MalformedURLException {
    File file = config.getConfigurationFile(SCRIPT_NAME);
    // isFile is false for both a missing path and a directory, so either case falls through to the
    // bundled resource. Class.getResource returns null when that resource is absent.
    if (file.isFile()) {
      return file.toURI().toURL();
    }
    return getClass().getResource(SCRIPT_NAME);
  }
}
