/*
 * Holds the single property of a trust capability: a certificate as PEM text. It can be built from
 * the capability's property map or set fluently through withCertificate. Both paths pass through
 * parseCertificate, which throws IllegalArgumentException for a value isEmpty reports as empty.
 * asMap writes the value back under the same CERTIFICATE key.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.google.common.collect.Maps;
import com.telralix.nexus.pluginkit.support.capability.CapabilityConfigurationSupport;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link TrustCapability} configuration.
 *
 */
public class TrustCapabilityConfiguration
    extends CapabilityConfigurationSupport
{
  @NonNls
  public static final String CERTIFICATE = "certificate";

  private String certificate;

  /**
   * Leaves certificate null until withCertificate is called, so asMap before then maps CERTIFICATE
   * to null.
   */
  public TrustCapabilityConfiguration() {
  }

  public TrustCapabilityConfiguration(final Map<String, String> properties) {
    checkNotNull(properties);
    certificate = parseCertificate(properties.get(CERTIFICATE));
  }

  private String parseCertificate(final String value) {
    checkArgument(!isEmpty(value));
    return value;
  }

  public String getCertificate() {
    return certificate;
  }

  public TrustCapabilityConfiguration withCertificate(final String value) {
    this.certificate = parseCertificate(value);
    return this;
  }

  @Override
  public Map<String, String> asMap() {
    Map<String, String> props = Maps.newHashMap();
    props.put(CERTIFICATE, certificate);
    return props;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("{");
    // The output includes the full PEM text, not just a summary.
    sb.append("certificate='").append(certificate).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
