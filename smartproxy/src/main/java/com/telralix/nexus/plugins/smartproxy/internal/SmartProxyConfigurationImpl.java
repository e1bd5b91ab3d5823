/*
 * Derives Smart Proxy's directory locations from the injected ApplicationConfiguration, which must
 * not be null. The configuration, temporary and broker directories are canonicalized on every
 * call, with any IOException rethrown unchecked; nothing here creates the directories.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.telralix.nexus.plugins.smartproxy.SmartProxyConfiguration;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;

/**
 * Implementation of {@link SmartProxyConfiguration}.
 */
@Named
@Singleton
public class SmartProxyConfigurationImpl
  implements SmartProxyConfiguration
{
  @NonNls
  private static final String KEYSTORE_DIR_NAME = "keystore/smartproxy";

  @NonNls
  private static final String BROKER_DIR_NAME = "broker";

  private final ApplicationConfiguration parent;

  @Inject
  public SmartProxyConfigurationImpl(final ApplicationConfiguration parent) {
    this.parent = Preconditions.checkNotNull(parent);
  }

  @Override
  public File getConfigurationDir() {
    try {
      return parent.getConfigurationDirectory().getCanonicalFile();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  public File getTemporaryDir() {
    try {
      return parent.getTemporaryDirectory().getCanonicalFile();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  public File getConfigurationFile(final String name) {
    // Built on the canonical configuration directory but not canonicalized itself, so a name such
    // as ../x is kept as given.
    return new File(getConfigurationDir(), name);
  }

  @Override
  public File getKeystoreDir() {
    // Nests two levels below the configuration directory: keystore, then smartproxy.
    return new File(getConfigurationDir(), KEYSTORE_DIR_NAME);
  }

  @Override
  public File getBrokerDir() {
    try {
      // Working directory named broker from the parent configuration, canonicalized like the
      // others.
      return parent.getWorkingDirectory(BROKER_DIR_NAME).getCanonicalFile();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }
}
