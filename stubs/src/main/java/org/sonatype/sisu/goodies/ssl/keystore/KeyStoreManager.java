/*
 * Stand-in for the goodies library's KeyStoreManager: the key stores of a node, kept in a directory.
 * "private.p12" holds the node's private key with its self-signed certificate (generated with
 * BouncyCastle when asked), "trusted.p12" the trusted certificates by alias. Hands out key and trust
 * managers for SSL; the trust managers always check against the trusted certificates of the moment.
 */
package org.sonatype.sisu.goodies.ssl.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

public class KeyStoreManager
    extends ComponentSupport
{
  private static final String TYPE = "PKCS12";

  private static final char[] PASSWORD = "keystore".toCharArray();

  private static final String PRIVATE_KEY_ALIAS = "private";

  private static final long VALIDITY_DAYS = 3650;

  private final File privateFile;

  private final File trustedFile;

  private KeyStore privateStore;

  private KeyStore trustedStore;

  public KeyStoreManager(final File directory) {
    checkNotNull(directory);
    this.privateFile = new File(directory, "private.p12");
    this.trustedFile = new File(directory, "trusted.p12");
  }

  public synchronized boolean isPrivateKeyAvailable() throws KeystoreException {
    try {
      return privateStore().isKeyEntry(PRIVATE_KEY_ALIAS);
    }
    catch (java.security.KeyStoreException e) {
      throw new KeystoreException("Failed to read private key store", e);
    }
  }

  /**
   * Generates an RSA key pair with a self-signed certificate for the given common name and stores
   * them, replacing any held before.
   */
  public synchronized void generateAndStorePrivateKey(final String commonName) throws KeystoreException {
    checkNotNull(commonName);
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build();
      Date from = new Date();
      Date to = new Date(from.getTime() + TimeUnit.DAYS.toMillis(VALIDITY_DAYS));
      BigInteger serial = new BigInteger(63, new SecureRandom());
      X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
          new JcaX509v3CertificateBuilder(name, serial, from, to, name, pair.getPublic())
              .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
      privateStore().setKeyEntry(PRIVATE_KEY_ALIAS, pair.getPrivate(), PASSWORD, new Certificate[]{cert});
      save(privateStore, privateFile);
      log.info("Generated private key and certificate for: {}", name);
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to generate private key", e);
    }
  }

  public synchronized PrivateKey getPrivateKey() throws KeystoreException {
    try {
      PrivateKey key = (PrivateKey) privateStore().getKey(PRIVATE_KEY_ALIAS, PASSWORD);
      if (key == null) {
        throw new KeystoreException("No private key");
      }
      return key;
    }
    catch (KeystoreException e) {
      throw e;
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to read private key", e);
    }
  }

  /**
   * The certificate of the private key.
   */
  public synchronized Certificate getCertificate() throws KeystoreException {
    return certificate(privateStore(), PRIVATE_KEY_ALIAS);
  }

  public synchronized void importTrustCertificate(final String pem, final String alias) throws KeystoreException {
    checkNotNull(alias);
    try {
      trustedStore().setCertificateEntry(alias, CertificateUtil.decodePEMFormattedCertificate(pem));
      save(trustedStore, trustedFile);
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to import trusted certificate: " + alias, e);
    }
  }

  public synchronized void removeTrustCertificate(final String alias) throws KeystoreException {
    checkNotNull(alias);
    try {
      trustedStore().deleteEntry(alias);
      save(trustedStore, trustedFile);
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to remove trusted certificate: " + alias, e);
    }
  }

  public synchronized Certificate getTrustedCertificate(final String alias) throws KeystoreException {
    return certificate(trustedStore(), checkNotNull(alias));
  }

  public synchronized Collection<Certificate> getTrustedCertificates() throws KeystoreException {
    try {
      KeyStore store = trustedStore();
      List<Certificate> result = new ArrayList<>();
      for (String alias : Collections.list(store.aliases())) {
        result.add(store.getCertificate(alias));
      }
      return result;
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to read trusted certificates", e);
    }
  }

  public synchronized KeyManager[] getKeyManagers() throws KeystoreException {
    getPrivateKey();
    try {
      KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(privateStore(), PASSWORD);
      return factory.getKeyManagers();
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to create key managers", e);
    }
  }

  public TrustManager[] getTrustManagers() {
    return new TrustManager[]{new TrustedCertificates()};
  }

  /**
   * Checks against the trusted certificates held when it is asked.
   */
  private class TrustedCertificates
      implements X509TrustManager
  {
    private X509TrustManager current() throws CertificateException {
      synchronized (KeyStoreManager.this) {
        try {
          TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          factory.init(trustedStore());
          return (X509TrustManager) factory.getTrustManagers()[0];
        }
        catch (Exception e) {
          throw new CertificateException("Failed to read trusted certificates", e);
        }
      }
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
      current().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
      current().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      try {
        return current().getAcceptedIssuers();
      }
      catch (CertificateException e) {
        log.warn("Failed to read trusted certificates", e);
        return new X509Certificate[0];
      }
    }
  }

  private static Certificate certificate(final KeyStore store, final String alias) throws KeystoreException {
    try {
      Certificate cert = store.getCertificate(alias);
      if (cert == null) {
        throw new KeystoreException("No certificate: " + alias);
      }
      return cert;
    }
    catch (java.security.KeyStoreException e) {
      throw new KeystoreException("Failed to read certificate: " + alias, e);
    }
  }

  private KeyStore privateStore() throws KeystoreException {
    if (privateStore == null) {
      privateStore = load(privateFile);
    }
    return privateStore;
  }

  private KeyStore trustedStore() throws KeystoreException {
    if (trustedStore == null) {
      trustedStore = load(trustedFile);
    }
    return trustedStore;
  }

  private static KeyStore load(final File file) throws KeystoreException {
    try {
      KeyStore store = KeyStore.getInstance(TYPE);
      if (file.exists()) {
        try (InputStream input = new FileInputStream(file)) {
          store.load(input, PASSWORD);
        }
      }
      else {
        store.load(null, null);
      }
      return store;
    }
    catch (Exception e) {
      throw new KeystoreException("Failed to read key store: " + file, e);
    }
  }

  private static void save(final KeyStore store, final File file) throws Exception {
    file.getParentFile().mkdirs();
    try (OutputStream output = new FileOutputStream(file)) {
      store.store(output, PASSWORD);
    }
  }
}
