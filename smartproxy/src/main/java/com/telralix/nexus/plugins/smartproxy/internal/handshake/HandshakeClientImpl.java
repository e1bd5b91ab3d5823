package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.BasicXO;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.ConnectXO;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.cert.Certificate;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.IOUtil;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.item.StorageFileItem;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.io.Closer;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;

/**
 * Implementation of {@link HandshakeClient}.
 *
 */
@Named
@Singleton
public class HandshakeClientImpl
    extends ComponentSupport
    implements HandshakeClient
{
  private final HandshakeHelper helper;

  private final RepositoryRegistry registry;

  @Inject
  public HandshakeClientImpl(final HandshakeHelper helper, final RepositoryRegistry registry) {
    this.helper = checkNotNull(helper);
    this.registry = checkNotNull(registry);
  }

  @Override
  public HandshakeResponse handshake(final String repositoryId) {
    checkNotNull(repositoryId);
    try {
      return doHandshake(repositoryId);
    }
    catch (Exception e) {
      // log the failure
      if (log.isTraceEnabled()) {
        // Trace logs the full stack trace; debug logs only the exception text.
        log.trace("Handshake failed", e);
      }
      else if (log.isDebugEnabled()) {
        log.debug("Handshake failed: " + e);
      }

      // return unsupported response w/reason
      return HandshakeResponse.unsupported(e);
    }
  }

  /**
   * Each step either short-circuits with a specific response or throws, and a throw becomes
   * unsupported in handshake.
   */
  private HandshakeResponse doHandshake(final String repositoryId) throws Exception {
    // generate and capture the token we sent so that we can check the signature from remote
    String token = helper.generateToken();
    log.debug("Initiating handshake to repoId '{}' w/token: {}", repositoryId, token);

    // generate remote path
    String path = String.format("%s/%s=%s,%s=%s", helper.getBasePath(), HandshakeRequest.TOKEN_KEY, token, HandshakeRequest.NODE_KEY, helper.getLocalNodeId());
    // The path embeds the token and the local node id. With base "hs", token "abc" and node "n1"
    // it is "hs/t=abc,n=n1".
    log.trace("Remote path: {}", path);

    // request the result from the server
    BasicXO result = request(repositoryId, path);

    // if the results are disabled, short-circuit out
    if (!result.isEnabled()) {
      return HandshakeResponse.disabled(result);
    }
    
    // if the results are flagged as untrusted, short-circuit out
    if (result.isTrusted() != null && !result.isTrusted()) {
      // isTrusted is a Boolean, and null counts as not flagged, so only an explicit false stops
      // here.
      return HandshakeResponse.localUntrusted(result);
    }
    
    // validate the result and get the connect result
    ConnectXO connect = validate(result);

    // unmarshall the certificate we got back from remote
    Certificate cert = decodeCertificate(connect);

    // check that the given certificate is one of the trusted certificates
    try {
      // On a match this replaces the decoded certificate with the locally known one. A mismatch
      // throws IllegalArgumentException, which is not caught here and ends as an unsupported
      // response; only NoTrustCertificateException yields remoteUntrusted.
      cert = ensureTrusted(connect, cert);
    }
    catch (NoTrustCertificateException e) {
      // on trust failure, short-circuit w/failure
      log.debug("Untrusted: {}", e.getMessage());
      // cert is still the certificate decoded from the response, because the assignment above did
      // not complete.
      return HandshakeResponse.remoteUntrusted(e, cert, connect);
    }

    // verify that the result is valid
    try {
      // verify receives the token generated for this request, not one taken from the response.
      helper.verify(cert, connect, token);
    }
    catch (Exception e) {
      // on validation failure short-circuit w/failure
      log.debug("Invalid", e);
      return HandshakeResponse.invalid(e, cert, connect);
    }

    // encrypt the remote origin token
    String encrypted = helper.encrypt(connect.getToken());

    // everything went fine, return the enabled result
    return HandshakeResponse.enabled(connect, cert, encrypted);
  }

  /**
   * Request the handshake result from the given repository at the given path.
   */
  private BasicXO request(final String repositoryId, final String path) throws Exception {
    ProxyRepository proxy = registry.getRepositoryWithFacet(repositoryId, ProxyRepository.class);

    ResourceStoreRequest request = new ResourceStoreRequest(path);
    // Remote-only, so a locally stored copy of the handshake item is not served.
    request.setRequestRemoteOnly(true);

    // The cast assumes the remote returns a file item.
    StorageFileItem item = (StorageFileItem)proxy.getRemoteStorage().retrieveItem(proxy, request, proxy.getRemoteUrl());
    InputStream stream = new BufferedInputStream(item.getInputStream());

    // wrap the input stream in TRACE level debug
    if (log.isTraceEnabled()) {
      // At trace level the whole body is buffered in memory so it can be logged and then re-read
      // from the copy.
      ByteArrayOutputStream buff = new ByteArrayOutputStream();
      try {
        IOUtil.copy(stream, buff);
      }
      finally {
        Closer.close(stream);
      }

      byte[] bytes = buff.toByteArray();
      log.trace("Response content:\n{}", new String(bytes)); // TODO: use an encoder

      stream = new ByteArrayInputStream(bytes);
    }

    BasicXO result;

    try {
      // unmarshal the result
      result = helper.unmarshal(stream);
      log.trace("Result: {}", result);
    }
    finally {
      // Closes whichever stream is current: the buffered copy at trace level, otherwise the
      // original.
      Closer.close(stream);
    }

    return result;
  }

  /**
   * Validate the result contains everything we need.
   */
  private ConnectXO validate(final BasicXO value) {
    checkNotNull(value);
    // Each check throws IllegalArgumentException or NullPointerException, which handshake turns
    // into an unsupported response.
    checkArgument(value instanceof ConnectXO);

    ConnectXO connect = (ConnectXO)value;
    checkArgument(connect.isEnabled());
    checkNotNull(connect.getRepository());
    checkNotNull(connect.getNode());
    checkNotNull(connect.getCertificate());
    checkNotNull(connect.getUri());
    checkNotNull(connect.getToken());
    checkNotNull(connect.getSignature());

    return connect;
  }

  /**
   * Decode the {@link Certificate} found in the result.
   */
  private Certificate decodeCertificate(final ConnectXO connect) throws Exception {
    return CertificateUtil.decodePEMFormattedCertificate(connect.getCertificate());
  }

  /**
   * Ensure the {@link Certificate} assigned to the given node is known trusted certificate.
   */
  private Certificate ensureTrusted(final ConnectXO connect, final Certificate given) throws Exception {
    String nodeId = connect.getNode();

    // Returning this certificate rather than the given one lets later checks use the locally held
    // copy.
    Certificate trusted = helper.certificateForNode(nodeId);
    log.trace("Trusted certificate:\n{}", trusted);

    // make sure the given certificate matches the trusted certificate
    checkArgument(trusted.equals(given), "Certificate given in handshake for node '%s' does not match trusted certificate", nodeId);

    // fair to say its trusted now
    return trusted;
  }
}
