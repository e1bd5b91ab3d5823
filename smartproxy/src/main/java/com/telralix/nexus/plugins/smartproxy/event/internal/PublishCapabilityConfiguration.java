/*
 * Holds a publish capability's repository id and feed flag and converts them to and from the
 * capability's string property map. The map constructor reads both keys, and asMap writes them
 * back, with the flag as "true" or "false".
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Publish configuration
 */
public class PublishCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String REPOSITORY_ID = "repository";

  @NonNls
  public static final String FEED_ENABLED = "feedEnabled";

  private String repositoryId;

  private boolean feedEnabled;

  /**
   * Leaves repositoryId null and the feed off until the with* setters fill them.
   */
  public PublishCapabilityConfiguration() {
    // empty
  }

  /**
   * A null map throws NullPointerException; a missing repository key leaves repositoryId null.
   */
  public PublishCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);
    this.repositoryId = properties.get(REPOSITORY_ID);
    this.feedEnabled = parseBoolean(properties.get(FEED_ENABLED), false); // default to disabled
  }

  public String getRepositoryId() {
    return repositoryId;
  }

  public PublishCapabilityConfiguration withRepositoryId(final String repositoryId) {
    this.repositoryId = repositoryId;
    return this;
  }

  public boolean isFeedEnabled() {
    return feedEnabled;
  }

  public PublishCapabilityConfiguration withFeedEnabled(boolean feedEnabled) {
    this.feedEnabled = feedEnabled;
    return this;
  }

  @Override
  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    // A null repositoryId is stored as a null value under its key.
    props.put(REPOSITORY_ID, repositoryId);
    // String.valueOf gives "true" or "false", which the map constructor reads back.
    props.put(FEED_ENABLED, String.valueOf(feedEnabled));
    return props;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "repositoryId='" + repositoryId + '\'' +
        ", feedEnabled=" + feedEnabled +
        '}';
  }
}
