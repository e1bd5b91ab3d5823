/*
 * Holds the result of a handshake attempt as a Status plus the details that status carries. Each
 * static factory picks the status and fills only its own fields. ENABLED, REMOTE_UNTRUSTED and
 * INVALID copy comment, repository, node, PEM, URI and token from a ConnectXO and install a
 * certificate. DISABLED and LOCAL_UNTRUSTED keep only the BasicXO comment, and UNSUPPORTED keeps
 * only the failure. Any field the chosen factory does not set stays null, so callers should check
 * the status before reading fields.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import com.google.common.base.Throwables;
import com.telralix.nexus.plugins.smartproxy.internal.Uris;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.BasicXO;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.ConnectXO;

import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Used for decoding/parsing handshake responses.
 */
public class HandshakeResponse
    extends ComponentSupport
{
  /**
   * Outcomes a handshake can end in; the factory methods show which fields accompany each one.
   */
  public static enum Status
  {
    /**
     * Remote does not support handshake. Talking to non-Smart-Proxy endpoint.
     */
    UNSUPPORTED,

    /**
     * Remote Node-ID accepts connects, but Smart-Proxy not enabled for repository.
     */
    DISABLED,

    /**
     * Remote Node-ID accepts connects, Smart-Proxy enabled for repository and local Node-ID trusted.
     */
    ENABLED,

    /**
     * Remote Node-ID accepts connects, Smart-Proxy enabled for repository and required meta available
     * to render local Node-ID trust decision via human.
     */
    REMOTE_UNTRUSTED,

    /**
     * Remote Node-ID does not have local Node-ID trusted.
     */
    LOCAL_UNTRUSTED,

    /**
     * Remote handshake response is invalid.
     */
    INVALID
  }

  /**
   * Never null; it is fixed by whichever constructor runs.
   */
  private final Status status;

  /**
   * A cause is set by the unsupported, remoteUntrusted and invalid factories; it is null for the
   * other statuses.
   */
  private Throwable failure;

  private String comment;

  private String repository;

  private String node;

  /**
   * Set only through installCertificate, together with certificateFingerprint.
   */
  private Certificate certificate;

  private String certificatePem;

  private String certificateFingerprint;

  /**
   * Parsed by Uris.parse from the uri string in the ConnectXO.
   */
  private URI uri;

  private String token;

  /**
   * Encrypted token.
   */
  private String encryptedToken;

  private HandshakeResponse(final Status status) {
    this.status = checkNotNull(status);
  }

  /**
   * Copies the CONNECT payload but not its signature. The certificate and fingerprint are left for
   * installCertificate to set.
   */
  private HandshakeResponse(final Status status, final ConnectXO content) {
    checkNotNull(status);
    checkNotNull(content);
    this.status = status;
    this.comment = content.getComment();
    this.repository = content.getRepository();
    this.node = content.getNode();
    this.certificatePem = content.getCertificate();
    this.uri = Uris.parse(content.getUri());
    this.token = content.getToken();
  }

  /**
   * Stores the certificate and its fingerprint in one step so the two always match. A null cert
   * fails at checkNotNull before any fingerprint is computed.
   */
  private void installCertificate(final Certificate cert) {
    this.certificate = checkNotNull(cert);
    try {
      this.certificateFingerprint = CertificateUtil.calculateFingerprint(cert);
    }
    catch (CertificateEncodingException e) {
      // should not happen, but if it does wrap and toss it
      throw Throwables.propagate(e);
    }
  }

  public static HandshakeResponse unsupported(final Throwable cause) {
    HandshakeResponse resp = new HandshakeResponse(Status.UNSUPPORTED);
    resp.failure = cause;
    return resp;
  }

  public static HandshakeResponse disabled(final BasicXO content) {
    HandshakeResponse resp = new HandshakeResponse(Status.DISABLED);
    resp.comment = content.getComment();
    return resp;
  }

  /**
   * The only status that records the encrypted token. The token is checked for null first, then
   * the certificate is checked while it is installed.
   */
  public static HandshakeResponse enabled(final ConnectXO content, final Certificate cert, final String encryptedToken) {
    HandshakeResponse resp = new HandshakeResponse(Status.ENABLED, content);
    resp.encryptedToken = checkNotNull(encryptedToken);
    resp.installCertificate(cert);
    return resp;
  }

  /**
   * Keeps the remote certificate and CONNECT details so a trust decision about the remote node can
   * be made from them.
   */
  public static HandshakeResponse remoteUntrusted(final Throwable cause, final Certificate cert, final ConnectXO content) {
    HandshakeResponse resp = new HandshakeResponse(Status.REMOTE_UNTRUSTED, content);
    resp.failure = cause;
    resp.installCertificate(cert);
    return resp;
  }

  public static HandshakeResponse localUntrusted(final BasicXO content) {
    HandshakeResponse resp = new HandshakeResponse(Status.LOCAL_UNTRUSTED);
    resp.comment = content.getComment();
    return resp;
  }

  public static HandshakeResponse invalid(final Throwable cause, final Certificate cert, final ConnectXO content) {
    HandshakeResponse resp = new HandshakeResponse(Status.INVALID, content);
    resp.failure = cause;
    resp.installCertificate(cert);
    return resp;
  }

  public Status getStatus() {
    return status;
  }

  /**
   * True for every status except UNSUPPORTED, including DISABLED and INVALID.
   */
  public boolean isSupported() {
    return status != Status.UNSUPPORTED;
  }

  public boolean isEnabled() {
    return status == Status.ENABLED;
  }

  /**
   * Only REMOTE_UNTRUSTED counts here; LOCAL_UNTRUSTED returns false.
   */
  public boolean isUntrusted() {
    return status == Status.REMOTE_UNTRUSTED;
  }

  public boolean isInvalid() {
    return status == Status.INVALID;
  }

  public Throwable getFailure() {
    return failure;
  }

  public String getComment() {
    return comment;
  }

  public String getRepository() {
    return repository;
  }

  public String getNode() {
    return node;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public String getCertificatePem() {
    return certificatePem;
  }

  public String getCertificateFingerprint() {
    return certificateFingerprint;
  }

  public URI getUri() {
    return uri;
  }

  public String getToken() {
    return token;
  }

  public String getEncryptedToken() {
    return encryptedToken;
  }

  /**
   * Lists every field and prints unset ones as "null".
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("{");
    sb.append("status=").append(status);
    sb.append(", failure=").append(failure);
    sb.append(", comment='").append(comment).append('\'');
    sb.append(", repository='").append(repository).append('\'');
    sb.append(", node='").append(node).append('\'');
    sb.append(", certificate=").append(certificate);
    sb.append(", certificatePem='").append(certificatePem).append('\'');
    sb.append(", certificateFingerprint='").append(certificateFingerprint).append('\'');
    sb.append(", uri=").append(uri);
    sb.append(", token='").append(token).append('\'');
    sb.append(", encryptedToken='").append(encryptedToken).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
