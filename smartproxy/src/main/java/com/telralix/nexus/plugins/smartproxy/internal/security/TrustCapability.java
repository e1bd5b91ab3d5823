/*
 * Manages trust in one remote node's certificate as a capability. On activation the PEM text from
 * the configuration is imported into the "smartproxy" key store under an alias equal to the
 * capability id. On passivation that entry is removed and the shared connection to the node is
 * disconnected; the node id is derived from the certificate fingerprint. The fingerprint field is
 * state shared across the lifecycle: onLoad sets it from the configured PEM so the description
 * works before activation, and onActivate recomputes it from the stored certificate. Status
 * rendering reads the key store, so it only runs while active.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.internal.NodeIdEncoding;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.SharedConnection;

import java.security.cert.Certificate;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;
import org.sonatype.sisu.goodies.ssl.keystore.KeyStoreManager;
import org.sonatype.sisu.goodies.ssl.keystore.KeystoreException;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Smart Proxy: Trust (remote node certificate).
 *
 */
@Named(TrustCapabilityDescriptor.TYPE_ID)
public class TrustCapability
    extends CapabilitySupport<TrustCapabilityConfiguration>
{
  private static final Messages messages = I18N.create(Messages.class);

  private final KeyStoreManager keyStoreManager;

  private final ConnectionManager connectionManager;

  /**
   * Null until onLoad or onActivate computes it; the description, nodeId and the disconnect in
   * onPassivate all read it.
   */
  private String fingerprint;

  @Inject
  public TrustCapability(final @Named("smartproxy") KeyStoreManager keyStoreManager,
                         final ConnectionManager connectionManager)
  {
    this.keyStoreManager = checkNotNull(keyStoreManager);
    this.connectionManager = checkNotNull(connectionManager);
  }

  @Override
  protected TrustCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new TrustCapabilityConfiguration(properties);
  }

  public String alias() {
    // The alias is the capability id, so each trust entry belongs to exactly one capability, and
    // import, lookup and removal all address the same entry.
    return context().id().toString();
  }

  public Certificate certificate() throws KeystoreException {
    // Reads the certificate back from the key store, so it is found only between activation and
    // passivation.
    return keyStoreManager.getTrustedCertificate(alias());
  }

  public String certificateAsPem() throws Exception {
    return CertificateUtil.serializeCertificateInPEM(certificate());
  }

  public String certificateFingerprint() {
    return fingerprint;
  }

  public String nodeId() {
    return NodeIdEncoding.nodeIdForFingerprint(fingerprint);
  }

  @Override
  protected void onLoad(final TrustCapabilityConfiguration config) throws Exception {
    // decode certificate to establish fingerprint if valid for description and validation purposes
    try {
      Certificate cert = CertificateUtil.decodePEMFormattedCertificate(config.getCertificate());
      fingerprint = CertificateUtil.calculateFingerprint(cert);
    }
    catch (Exception e) {
      // The failure is only logged so that a malformed stored certificate doesn't stop the
      // capability from loading; fingerprint keeps its previous value, which is null on a first
      // load.
      log.warn("Failed to determine stored certificate fingerprint", e);
    }
  }
  
  @Override
  protected void onActivate(final TrustCapabilityConfiguration config) throws Exception {
    // The import must come first because certificate() reads the entry back under the same alias.
    keyStoreManager.importTrustCertificate(getConfig().getCertificate(), alias());

    Certificate cert = certificate();
    log.trace("Certificate:\n{}", cert);
    // Recomputed from the key store copy so the fingerprint matches the certificate that was
    // actually imported.
    fingerprint = CertificateUtil.calculateFingerprint(cert);
    log.debug("Fingerprint: {}", fingerprint);
  }

  @Override
  protected void onPassivate(final TrustCapabilityConfiguration config) throws Exception {
    keyStoreManager.removeTrustCertificate(alias());

    // The node id comes from the fingerprint set at activation, the same value nodeId() reports,
    // so this finds the connection for the node that was trusted.
    SharedConnection connection = connectionManager.getConnection(NodeIdEncoding.nodeIdForFingerprint(fingerprint));
    connection.disconnect();
  }

  @Override
  public Condition activationCondition() {
    // With this condition the capability is passivated while its configuration is updated, so the
    // old certificate is removed before the new one is imported on reactivation.
    return conditions().capabilities().passivateCapabilityDuringUpdate();
  }

  @Override
  protected String renderDescription() throws Exception {
    return messages.description(fingerprint);
  }

  @Override
  protected String renderStatus() throws Exception {
    // Inactive capabilities have no key store entry, and the template parameters below read the
    // certificate from there, so no status is rendered.
    if (!context().isActive()) {
      return null;
    }
    return render(TrustCapabilityDescriptor.TYPE_ID + "-status.vm",
        new TemplateParameters()
            .set("fingerprint", fingerprint)
            .set("nodeId", nodeId())
            .set("alias", alias())
            .set("pem", certificateAsPem())
            .set("detail", certificate().toString())
    );
  }

  /**
   * I18N messages.
   */
  private static interface Messages
      extends MessageBundle
  {
    /**
     * The description is just the fingerprint text.
     */
    @DefaultMessage("%s")
    String description(final String fingerprint);
  }
}
