/*
 * Holds the connector capability's settings, parsing them from the string property map the
 * capability framework stores and writing them back to it. The constants are the shared keys: the
 * descriptor's form fields use the same names, so submitted values land where this constructor
 * reads them.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link ConnectorCapability} configuration.
 */
public class ConnectorCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String URI = "uri";

  @NonNls
  public static final String ADVERTISE = "advertise";

  @NonNls
  public static final String ADVERTISE_URI = "advertiseUri";

  private URI uri;

  private boolean advertise;

  private URI advertiseUri;

  public ConnectorCapabilityConfiguration() {
  }

  public ConnectorCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);

    this.uri = parseUri(properties.get(URI));
    // A missing advertise key means false and a missing advertiseUri means null, in which case the
    // capability falls back to its listen URI when advertising.
    this.advertise = parseBoolean(properties.get(ADVERTISE), false);
    this.advertiseUri = parseUri(properties.get(ADVERTISE_URI), null);
  }

  public URI getUri() {
    return uri;
  }

  public boolean isAdvertise() {
    return advertise;
  }

  public URI getAdvertiseUri() {
    return advertiseUri;
  }

  /**
   * These fluent setters change this instance and return it for chaining.
   */
  public ConnectorCapabilityConfiguration withUri(final String uri) {
    this.uri = parseUri(uri);
    return this;
  }

  public ConnectorCapabilityConfiguration withAdvertiseUri(final String uri) {
    this.advertiseUri = parseUri(uri);
    return this;
  }

  @Override
  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    // Null URIs are left out rather than written as text, while advertise is always written, so a
    // default instance maps to just advertise=false.
    if (uri != null) {
      props.put(URI, uri.toASCIIString());
    }
    props.put(ADVERTISE, Boolean.toString(advertise));
    if (advertiseUri != null) {
      props.put(ADVERTISE_URI, advertiseUri.toASCIIString());
    }
    return props;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "uri=" + uri +
        ", advertise=" + advertise +
        ", advertiseUri=" + advertiseUri +
        '}';
  }
}
