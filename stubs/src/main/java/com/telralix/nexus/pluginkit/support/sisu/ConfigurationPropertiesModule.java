/*
 * Stand-in for the plug-in kit's ConfigurationPropertiesModule: binds the keys of a properties file in
 * the host's configuration directory that start with the given prefix as Sisu parameters, so that
 * names such as "${smartproxy.x:-default}" resolve to the file's value, or to the default when the
 * file or key is absent. The file is read when the first name is resolved.
 */
package com.telralix.nexus.pluginkit.support.sisu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.inject.Provider;

import com.google.inject.AbstractModule;
import org.eclipse.sisu.wire.ParameterKeys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;

public class ConfigurationPropertiesModule
    extends AbstractModule
{
  private static final Logger log = LoggerFactory.getLogger(ConfigurationPropertiesModule.class);

  private final String fileName;

  private final String prefix;

  public ConfigurationPropertiesModule(final String fileName, final String prefix) {
    this.fileName = fileName;
    this.prefix = prefix;
  }

  @Override
  protected void configure() {
    bind(ParameterKeys.PROPERTIES).toInstance(new FileProperties(getProvider(ApplicationConfiguration.class)));
  }

  private class FileProperties
      extends AbstractMap<String, String>
  {
    private final Provider<ApplicationConfiguration> configuration;

    private Map<String, String> loaded;

    private FileProperties(final Provider<ApplicationConfiguration> configuration) {
      this.configuration = configuration;
    }

    @Override
    public synchronized Set<Entry<String, String>> entrySet() {
      if (loaded == null) {
        loaded = load(new File(configuration.get().getConfigurationDirectory(), fileName));
      }
      return loaded.entrySet();
    }

    private Map<String, String> load(final File file) {
      Map<String, String> result = new HashMap<>();
      if (!file.isFile()) {
        log.debug("No configuration properties: {}", file);
        return result;
      }
      Properties props = new Properties();
      try (InputStream input = Files.newInputStream(file.toPath())) {
        props.load(input);
      }
      catch (IOException e) {
        throw new IllegalStateException("Unable to read " + file, e);
      }
      for (String name : props.stringPropertyNames()) {
        if (name.startsWith(prefix)) {
          result.put(name, props.getProperty(name).trim());
        }
      }
      log.info("Loaded {} properties from {}", result.size(), file);
      return result;
    }
  }
}
