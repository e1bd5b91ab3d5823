package com.telralix.nexus.plugins.smartproxy;

import java.io.File;

/**
 * Smart Proxy configuration: where the plug-in keeps its files.
 */
public interface SmartProxyConfiguration
{
  File getConfigurationDir();

  File getTemporaryDir();

  File getConfigurationFile(String name);

  File getKeystoreDir();

  File getBrokerDir();
}
