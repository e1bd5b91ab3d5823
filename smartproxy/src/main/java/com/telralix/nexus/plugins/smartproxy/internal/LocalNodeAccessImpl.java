/*
 * Computes the local Node-ID on every call and caches nothing. It reads the certificate from the
 * key store manager named "smartproxy" and takes its fingerprint. NodeIdEncoding then strips the
 * colon separators from that fingerprint.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import com.google.common.base.Throwables;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;
import org.sonatype.sisu.goodies.ssl.keystore.KeyStoreManager;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link LocalNodeAccess}: the Node-ID of the identity certificate in the plug-in's key store.
 */
@Named
@Singleton
public class LocalNodeAccessImpl
    implements LocalNodeAccess
{
  private final KeyStoreManager keyStoreManager;

  @Inject
  public LocalNodeAccessImpl(final @Named("smartproxy") KeyStoreManager keyStoreManager) {
    this.keyStoreManager = checkNotNull(keyStoreManager);
  }

  @Override
  public String getId() {
    try {
      return NodeIdEncoding.nodeIdForFingerprint(CertificateUtil.calculateFingerprint(keyStoreManager.getCertificate()));
    }
    catch (Exception e) {
      // Any failure, checked or unchecked, leaves getId as an unchecked exception, so callers need
      // no throws clause.
      throw Throwables.propagate(e);
    }
  }
}
