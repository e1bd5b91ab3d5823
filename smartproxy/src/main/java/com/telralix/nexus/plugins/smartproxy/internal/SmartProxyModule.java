/*
 * Wires the Smart Proxy injection bindings: installs a properties module given the file name
 * smartproxy.properties and the prefix smartproxy., installs the connection module, and binds the
 * crypto helpers to their goodies implementations.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.telralix.nexus.pluginkit.support.sisu.ConfigurationPropertiesModule;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionModule;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.crypto.CryptoHelper;
import org.sonatype.sisu.goodies.crypto.RandomBytesGenerator;
import org.sonatype.sisu.goodies.crypto.internal.CryptoHelperImpl;
import org.sonatype.sisu.goodies.crypto.internal.RandomBytesGeneratorImpl;
import org.sonatype.sisu.goodies.inject.ModuleSupport;

/**
 * Smart Proxy module.
 */
@Named
public class SmartProxyModule
  extends ModuleSupport
{
  @NonNls
  private static final String PROPERTIES_FILE = "smartproxy.properties";

  @NonNls
  private static final String PROPERTIES_PREFIX = "smartproxy.";

  @Override
  protected void configure() {
    install(new ConfigurationPropertiesModule(PROPERTIES_FILE, PROPERTIES_PREFIX));
    install(new ConnectionModule());
    bind(CryptoHelper.class).to(CryptoHelperImpl.class).in(Singleton.class);
    // No scope is given, so unlike CryptoHelper, which is one shared singleton, each injection of
    // RandomBytesGenerator gets a new RandomBytesGeneratorImpl.
    bind(RandomBytesGenerator.class).to(RandomBytesGeneratorImpl.class);
  }
}
