/*
 * Holds the secure connector's bind port, bind address and optional advertise URI. It is built
 * either from the capability's property map, with empty values replaced by defaults, or through
 * chained with* setters. asMap turns it back into the property map under the same keys.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link SecureConnectorCapability} configuration.
 */
public class SecureConnectorCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String PORT = "port";

  /**
   * Port 0 lets the operating system pick a free port, which is why the capability reads the bound
   * port back from the connector.
   */
  @NonNls
  public static final int DEFAULT_PORT = 0;

  @NonNls
  public static final String ADDRESS = "address";

  /**
   * The IPv4 wildcard address, which listens on every local interface.
   */
  @NonNls
  public static final String DEFAULT_ADDRESS = "0.0.0.0";

  /**
   * Optional key; when it is absent the capability advertises its listen URI.
   */
  @NonNls
  public static final String ADVERTISE_URI = "advertiseUri";

  private int port;

  private String address;

  private URI advertiseUri;

  /**
   * Leaves port 0, address null and advertiseUri null until the with* setters fill them.
   */
  public SecureConnectorCapabilityConfiguration() {
    // empty
  }

  public SecureConnectorCapabilityConfiguration(final Map<String, String> properties) {
    // A null map is rejected at once; a non-numeric port such as "abc" makes Integer.parseInt
    // throw NumberFormatException.
    checkNotNull(properties);
    this.port = parsePort(properties.get(PORT));
    this.address = parseAddress(properties.get(ADDRESS));
    this.advertiseUri = parseUri(properties.get(ADVERTISE_URI), null);
  }

  /**
   * An empty value gives DEFAULT_PORT; for example "8443" gives 8443.
   */
  private int parsePort(final String value) {
    if (isEmpty(value)) {
      return DEFAULT_PORT;
    }
    return Integer.parseInt(value);
  }

  public int getPort() {
    return port;
  }

  public String parseAddress(final String value) {
    if (isEmpty(value)) {
      return DEFAULT_ADDRESS;
    }
    return value;
  }

  public String getAddress() {
    return address;
  }

  @Nullable
  public URI getAdvertiseUri() {
    return advertiseUri;
  }

  /**
   * The value is stored as given, with no range check and no default substitution.
   */
  public SecureConnectorCapabilityConfiguration withPort(final int port) {
    this.port = port;
    return this;
  }

  public SecureConnectorCapabilityConfiguration withAddress(final String address) {
    this.address = parseAddress(address);
    return this;
  }

  public SecureConnectorCapabilityConfiguration withAdvertiseUri(final @Nullable String uri) {
    this.advertiseUri = parseUri(uri);
    return this;
  }

  /**
   * Port and address are always written, with port 0 written as "0". The advertise URI is written
   * only when set, so the map read back by the constructor yields the same values.
   */
  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    props.put(PORT, String.valueOf(port));
    props.put(ADDRESS, address);
    if (advertiseUri != null) {
      props.put(ADVERTISE_URI, advertiseUri.toASCIIString());
    }
    return props;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "port=" + port +
        ", address='" + address + '\'' +
        ", advertiseUri=" + advertiseUri +
        '}';
  }
}
