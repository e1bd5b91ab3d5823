/*
 * Capability that makes sure the node has a key pair and certificate in the Smart Proxy key store,
 * then exposes that certificate. On activation it creates the identity only when no private key is
 * present, then logs the fingerprint. Each accessor reads the certificate from the key store on
 * every call, and the PEM and fingerprint forms are derived from that certificate.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;

import java.security.cert.Certificate;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;
import org.sonatype.sisu.goodies.ssl.keystore.KeyStoreManager;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Smart Proxy: Identity (the node's private key and self-signed certificate).
 */
@Named(IdentityCapabilityDescriptor.TYPE_ID)
public class IdentityCapability
    extends CapabilitySupport<IdentityCapabilityConfiguration>
{
  @NonNls
  private static final String COMMON_NAME = "Smart Proxy node";

  private final KeyStoreManager keyStoreManager;

  @Inject
  public IdentityCapability(final @Named("smartproxy") KeyStoreManager keyStoreManager) {
    this.keyStoreManager = checkNotNull(keyStoreManager);
  }

  @Override
  protected IdentityCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new IdentityCapabilityConfiguration(properties);
  }

  /**
   * Generates the key pair and certificate when the node has none yet; an existing identity is kept.
   */
  @Override
  protected void onActivate(final IdentityCapabilityConfiguration config) throws Exception {
    // An existing key is reused, so repeated activations keep the same identity and fingerprint.
    if (!keyStoreManager.isPrivateKeyAvailable()) {
      log.info("Generating node identity");
      keyStoreManager.generateAndStorePrivateKey(COMMON_NAME);
    }
    log.info("Node identity: {}", certificateFingerprint());
  }

  public Certificate certificate() throws Exception {
    return keyStoreManager.getCertificate();
  }

  public String certificateAsPem() throws Exception {
    return CertificateUtil.serializeCertificateInPEM(certificate());
  }

  public String certificateFingerprint() throws Exception {
    return CertificateUtil.calculateFingerprint(certificate());
  }

  @Override
  protected String renderDescription() throws Exception {
    // Returns the fingerprint only while the capability is active, and null otherwise, so an
    // inactive capability does not read the key store.
    return context().isActive() ? certificateFingerprint() : null;
  }
}
