/*
 * Holds the three subscription settings (repository id, preemptive fetch and delete) and converts
 * between them and the string property map that the capability framework stores. The map
 * constructor reads each key, and asMap writes them back with booleans as "true" or "false", so a
 * round trip keeps every value. The with* setters change the object in place and return it for
 * chaining.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.telralix.nexus.plugins.smartproxy.event.EventSubscriber;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * {@link SubscribeCapability} configuration.
 */
public class SubscribeCapabilityConfiguration
    extends CapabilityConfigurationSupport
    implements EventSubscriber.Configuration
{
  /**
   * These key names are also used by the descriptor's form fields, so form input and stored
   * properties share the same keys.
   */
  @NonNls
  public static final String REPOSITORY_ID = "repository";

  @NonNls
  public static final String PREEMPTIVE_FETCH = "preemptiveFetch";

  @NonNls
  public static final String DELETE = "delete";

  private String repositoryId;

  private boolean preemptiveFetch;

  private boolean delete;

  /**
   * Constructor for use to create an uninitialized configuration.
   */
  public SubscribeCapabilityConfiguration() {
    // no-op
  }

  /**
   * Constructor for use to create an initialized configuration.
   */
  public SubscribeCapabilityConfiguration(final Map<String, String> properties) {
    Preconditions.checkNotNull(properties);
    // A missing key leaves the repository id null.
    this.repositoryId = properties.get(REPOSITORY_ID);
    // Boolean.parseBoolean yields true only for "true" in any letter case; null, an empty value or
    // any other text gives false.
    this.preemptiveFetch = parsePreemptiveFetch(properties.get(PREEMPTIVE_FETCH));
    // Parsed the same way, so a missing delete key means false.
    this.delete = Boolean.parseBoolean(properties.get(DELETE));
  }

  @Override
  public String getRepositoryId() {
    return repositoryId;
  }

  private boolean parsePreemptiveFetch(final String value) {
    return Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPreemptiveFetch() {
    return preemptiveFetch;
  }

  @Override
  public boolean isDelete() {
    return delete;
  }

  public SubscribeCapabilityConfiguration withRepositoryId(final String repositoryId) {
    this.repositoryId = repositoryId;
    return this;
  }

  public SubscribeCapabilityConfiguration withPreemptiveFetch(boolean preemptiveFetch) {
    this.preemptiveFetch = preemptiveFetch;
    return this;
  }

  public SubscribeCapabilityConfiguration withDelete(boolean delete) {
    this.delete = delete;
    return this;
  }

  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    // A null repository id is stored as a null value under its key, and the map constructor reads
    // it back as null.
    props.put(REPOSITORY_ID, repositoryId);
    // String.valueOf writes "true" or "false", which parseBoolean reads back unchanged.
    props.put(PREEMPTIVE_FETCH, String.valueOf(preemptiveFetch));
    props.put(DELETE, String.valueOf(delete));
    return props;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + "repositoryId='" + repositoryId + '\'' +
        ", preemptiveFetch=" + preemptiveFetch + ", delete=" + delete + '}';
  }
}
