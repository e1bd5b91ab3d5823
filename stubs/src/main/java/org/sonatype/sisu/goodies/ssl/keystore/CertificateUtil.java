/*
 * Stand-in for the goodies library's CertificateUtil: X.509 certificates from and to PEM text, and
 * their SHA-1 digest, as a fingerprint ("AB:01:...", upper-case hex pairs joined by ':') or plain
 * (the same hex digits without separators).
 */
package org.sonatype.sisu.goodies.ssl.keystore;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.util.Base64;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.io.BaseEncoding;

import static com.google.common.base.Preconditions.checkNotNull;

public final class CertificateUtil
{
  private CertificateUtil() {
  }

  public static Certificate decodePEMFormattedCertificate(final String pem) throws CertificateParsingException {
    checkNotNull(pem);
    try {
      Certificate cert = CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.US_ASCII)));
      if (cert == null) {
        throw new CertificateParsingException("No certificate");
      }
      return cert;
    }
    catch (CertificateParsingException e) {
      throw e;
    }
    catch (CertificateException e) {
      throw new CertificateParsingException(e);
    }
  }

  public static String serializeCertificateInPEM(final Certificate cert) throws CertificateEncodingException {
    return "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert.getEncoded())
        + "\n-----END CERTIFICATE-----\n";
  }

  public static String calculateFingerprint(final Certificate cert) throws CertificateEncodingException {
    return Joiner.on(':').join(Splitter.fixedLength(2).split(calculateSha1(cert)));
  }

  public static String calculateSha1(final Certificate cert) throws CertificateEncodingException {
    try {
      return BaseEncoding.base16().encode(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
