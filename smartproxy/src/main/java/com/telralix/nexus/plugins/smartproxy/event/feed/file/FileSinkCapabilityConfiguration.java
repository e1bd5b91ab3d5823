/*
 * Holds the three settings of a file event sink capability (format, stage directory and publish
 * directory) and converts between a string property map and typed fields. The map constructor
 * reads each key and substitutes the basic format when no usable format is given. asMap writes the
 * same keys back, so these constants are the key names shared with the capability form.
 */
package com.telralix.nexus.plugins.smartproxy.event.feed.file;

import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Maps.newHashMap;

public class FileSinkCapabilityConfiguration
  extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String FORMAT = "format";

  @NonNls
  public static final String DEFAULT_FORMAT = "basic";

  @NonNls
  public static final String STAGE_DIRECTORY = "stageDirectory";

  @NonNls
  public static final String PUBLISH_DIRECTORY = "publishDirectory";

  private String format;

  private String stageDirectory;

  private String publishDirectory;

  public FileSinkCapabilityConfiguration() {
    // empty
  }

  /**
   * Values are taken from the map as they are; a missing directory key leaves that field null,
   * because Map.get returns null.
   */
  public FileSinkCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);

    this.format = parseFormat(properties.get(FORMAT), DEFAULT_FORMAT);
    this.stageDirectory = properties.get(STAGE_DIRECTORY);
    this.publishDirectory = properties.get(PUBLISH_DIRECTORY);
  }

  /**
   * Returns the given default whenever the inherited isEmpty check rejects the value; any other
   * value passes through unchanged.
   */
  protected String parseFormat(final String value, final String _default) {
    if (isEmpty(value)) {
      return _default;
    }
    return value;
  }

  public String getFormat() {
    return format;
  }

  /**
   * Setters return this so calls can be chained; unlike the map constructor, none of them applies
   * the default format.
   */
  public FileSinkCapabilityConfiguration setFormat(final String format) {
    this.format = format;
    return this;
  }

  public String getStageDirectory() {
    return stageDirectory;
  }

  public FileSinkCapabilityConfiguration setStageDirectory(final String stageDirectory) {
    this.stageDirectory = stageDirectory;
    return this;
  }

  public String getPublishDirectory() {
    return publishDirectory;
  }

  public FileSinkCapabilityConfiguration setPublishDirectory(final String publishDirectory) {
    this.publishDirectory = publishDirectory;
    return this;
  }

  /**
   * Builds a fresh map on each call, so callers can change it without touching this object; null
   * fields are stored as null values.
   */
  public Map<String, String> asMap() {
    Map<String, String> props = newHashMap();
    props.put(FORMAT, format);
    props.put(STAGE_DIRECTORY, stageDirectory);
    props.put(PUBLISH_DIRECTORY, publishDirectory);
    return props;
  }
}
