/*
 * Serves the server side of the Smart-Proxy handshake. The interceptor from createInterceptor
 * spots request paths under the handshake base path, decodes the extra path into a
 * HandshakeRequest stored in the request context, and rewrites the path to the base path.
 * generateResponse later reads that request and answers with a BASIC, HELLO or signed CONNECT
 * payload. A CONNECT response adds a fresh token to tokenCache. login accepts a client only if its
 * password, decrypted with the node's trusted certificate, is a token still in the cache. The
 * single advertised URI is state set through addAdvertisedUri and embedded in each CONNECT
 * response.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import com.telralix.nexus.plugins.smartproxy.event.EventPublisher;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.BasicXO;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.ConnectXO;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.HelloXO;

import java.net.URI;
import java.security.cert.Certificate;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.RequestContext;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.access.Action;
import org.sonatype.nexus.proxy.repository.AbstractRequestStrategy;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.nexus.proxy.repository.RequestStrategy;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkState;
import static com.telralix.nexus.pluginkit.support.Tokens.mask;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Default {@link HandshakeServer} implementation.
 */
@Named
@Singleton
public class HandshakeServerImpl
    extends ComponentSupport
    implements HandshakeServer
{
  private final HandshakeHelper helper;

  private final EventPublisher eventPublisher;

  private final TokenCache tokenCache;

  /**
   * Holds at most one URI. It is null until addAdvertisedUri runs and again after
   * removeAdvertisedUri.
   */
  private URI advertiseUri;

  @Inject
  public HandshakeServerImpl(final HandshakeHelper helper,
                             final EventPublisher eventPublisher,
                             final TokenCache tokenCache)
      throws Exception
  {
    this.helper = checkNotNull(helper);
    this.eventPublisher = checkNotNull(eventPublisher);
    this.tokenCache = checkNotNull(tokenCache);
  }

  @Override
  public String getBasePath() {
    return helper.getBasePath();
  }

  @Override
  public void addAdvertisedUri(final URI uri) {
    checkNotNull(uri);
    // A second add without a remove in between throws IllegalStateException.
    checkState(advertiseUri == null, "Only one advertised URI is supported currently");
    advertiseUri = uri;
  }

  @Override
  public void removeAdvertisedUri(final URI uri) {
    checkNotNull(uri);
    checkState(advertiseUri != null);
    // Clears the stored URI whatever value is passed; it only requires that a URI was set.
    advertiseUri = null;
  }

  @Override
  public RequestStrategy createInterceptor() {
    return new AbstractRequestStrategy()
    {
      /**
       * Handshake wire base-path.
       */
      private final String basePath;

      /**
       * Wire base-path +1 w/trailing "slash" indicating extra path (if any).
       */
      private final String prefix;

      {
        // The base path is captured once for each interceptor instance.
        this.basePath = helper.getBasePath();
        this.prefix = basePath + "/";
      }

      /**
       * Rewrite request-path if extra-path is available.
       */
      public void onHandle(final Repository repository, final ResourceStoreRequest request, final Action action) {
        String path = request.getRequestPath();
        // With a prefix of "/hs/", "/hs/abc" yields the extra path "abc". "/hs/" yields an empty
        // extra path and is left alone, and "/hs" does not match at all.
        if (path.startsWith(prefix)) {
          // absorb handshake-request (if relevant)
          RequestContext context = request.getRequestContext();
          HandshakeServerImpl.this.log.trace("Request context: {}", context);
          String extraPath = path.substring(prefix.length(), path.length());
          if (extraPath.length() > 0) {
            HandshakeRequest hr = new HandshakeRequest(extraPath);
            HandshakeServerImpl.this.log.trace("Setting handshake-request: {}", hr);
            // Stored under HandshakeRequest.KEY so generateResponse finds it in the same request
            // context.
            request.getRequestContext().put(HandshakeRequest.KEY, hr);

            // push handshake base-path back to request-path
            request.pushRequestPath(basePath);
          }
        }
      }
    };
  }

  /**
   * Produce and cache an appropriate token for request.
   */
  private String generateToken() {
    // generate an arbitrary token to be used for request(s)
    String token = helper.generateToken();

    // Caching the token is what lets login recognise it later; a token that was never cached
    // cannot pass isTokenValid.
    tokenCache.add(token);

    return token;
  }

  /**
   * Test if given token is valid (exists in cache).
   */
  private boolean isTokenValid(final String token) {
    // The removal doubles as the check, so a token that passes here is also taken out of the
    // cache.
    return tokenCache.remove(token);
  }

  @Override
  public byte[] generateResponse(final Repository repository, final RequestContext context) throws Exception {
    checkNotNull(repository);
    checkNotNull(context);

    // check if we have handshake request (if not some generic handshake response)
    HandshakeRequest request = (HandshakeRequest) context.get(HandshakeRequest.KEY);

    String repoId = repository.getId();
    boolean enabled = eventPublisher.isEnabled(repoId);

    BasicXO response;
    // The branch order sets precedence: repository enablement comes first, then request validity,
    // then node trust. Only a valid request from a trusted node reaches CONNECT.
    if (!enabled) {
      log.debug("Generating BASIC response; context={}", context);

      // smart-proxy is not enabled for repository, so we send basic response
      BasicXO basic = new BasicXO();
      basic.setEnabled(false);
      response = basic;
    }
    else if (request == null || !request.isValid()) {
      if (request != null) {
        log.warn("Handshake request is not valid: {}", request);
      }
      log.debug("Generating HELLO response; context={}", context);

      // we support smart-proxy for repository, but provide minimal response until further conversation takes place
      HelloXO hello = new HelloXO();
      // enabled is always true in this branch.
      hello.setEnabled(enabled);
      hello.setRepository(repoId);
      hello.setNode(helper.getLocalNodeId());
      hello.setCertificate(helper.getIdentityCertificateAsPem());
      response = hello;
    }
    else if (!helper.isNodeTrusted(request.getNode())) {
      log.debug("Generating BASIC+untrusted response; context={}", context);

      // indicate we do not trust caller's identity/identity is not authorized
      BasicXO basic = new BasicXO();
      basic.setEnabled(true);
      basic.setTrusted(false);
      response = basic;
    }
    else {
      log.debug("Generating CONNECT response; context={}", context);

      // we enable smart-proxy, and send a CONNECT response
      ConnectXO connect = new ConnectXO();
      connect.setEnabled(enabled);
      connect.setRepository(repoId);
      connect.setNode(helper.getLocalNodeId());
      connect.setCertificate(helper.getIdentityCertificateAsPem());
      // Each CONNECT issues a new cached token, which the client returns later through login.
      connect.setToken(generateToken());
      // An advertised URI must have been added before a CONNECT response is built.
      connect.setUri(advertiseUri.toASCIIString());
      // the comment is part of the signed content, so it is set before signing
      connect.setComment(helper.generatedByComment());

      // sign response
      String sig = helper.sign(connect, request.getToken());
      connect.setSignature(sig);

      response = connect;
    }

    // Fills in the comment for BASIC and HELLO responses; a CONNECT response already has one.
    if (response.getComment() == null) {
      response.setComment(helper.generatedByComment());
    }
    return helper.marshall(response);
  }

  @Override
  public void login(final String userName, final String password) throws Exception {
    checkNotNull(userName, "Username is required");
    checkNotNull(password, "Password is required");

    if (log.isDebugEnabled()) {
      log.debug("Login w/userName: {}, password: {}", userName, mask(password));
    }

    // userName is used as the node id whose trusted certificate is looked up.
    Certificate trusted = helper.certificateForNode(userName);
    log.trace("Trusted certificate:\n{}", trusted);
    // The password is taken as an encrypted token and decrypted with the public key from that
    // node's certificate.
    String token = helper.decrypt(password, trusted.getPublicKey());
    log.debug("Token: {}", mask(token));

    // A token not found in the cache, including one already removed by an earlier login, fails
    // with InvalidTokenException.
    if (!isTokenValid(token)) {
      throw new InvalidTokenException(token);
    }

    log.debug("Client is trusted; establish connection");
  }

  @Override
  public void logout(final String userName) throws Exception {
    checkNotNull(userName, "Username is required");
    // Only logs; neither the token cache nor any other state is touched.
    log.debug("Logout w/userName: {}", userName);
  }
}
