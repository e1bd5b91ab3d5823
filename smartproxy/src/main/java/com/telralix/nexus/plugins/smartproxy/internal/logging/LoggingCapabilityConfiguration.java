/*
 * Holds the Logback XML for LoggingCapability, wrapping bare fragments into a full configuration
 * document when built from the property map, and writing it back under the same key.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.TestAccessible;

/**
 * {@link LoggingCapability} configuration.
 */
public class LoggingCapabilityConfiguration
  extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String XML = "xml";

  private String xml;

  public LoggingCapabilityConfiguration() {
    // nothing
  }

  public LoggingCapabilityConfiguration(final Map<String, String> properties) {
    Preconditions.checkNotNull(properties);
    parseXml(properties.get(XML));
  }

  @TestAccessible
  void parseXml(String value) {
    // Values that isEmpty rejects leave xml null, so asMap then omits the key.
    if (isEmpty(value)) {
      return;
    }

    // Only the check is trimmed; the stored value keeps its whitespace. A fragment such as <logger
    // name="a" level="DEBUG"/> becomes <configuration><logger name="a"
    // level="DEBUG"/></configuration>, while text starting with an XML declaration or a
    // configuration element is kept unchanged.
    if (!value.trim().startsWith("<?xml") &&
        !value.trim().startsWith("<configuration")
        ) {
      value = String.format("<configuration>%s</configuration>", value);
    }
    this.xml = value;
  }

  public String getXml() {
    return xml;
  }

  /**
   * Stores the value as given, without the fragment wrapping that parseXml applies.
   */
  public LoggingCapabilityConfiguration withXml(final String xml) {
    this.xml = xml;
    return this;
  }

  @Override
  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    if (xml != null) {
      props.put(XML, xml);
    }
    return props;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() +
        "{" +
        "xml='" + xml + '\'' +
        '}';
  }
}
