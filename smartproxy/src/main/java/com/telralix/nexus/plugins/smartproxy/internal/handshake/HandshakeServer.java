package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import java.net.URI;

import org.sonatype.nexus.proxy.RequestContext;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.nexus.proxy.repository.RequestStrategy;

/**
 * Handshake server: answers handshake requests made to a repository and logs in the connections
 * that follow.
 */
public interface HandshakeServer
{
  /**
   * Repository path of the handshake document.
   */
  String getBasePath();

  /**
   * Broker URI handed to trusted nodes in CONNECT responses.
   */
  void addAdvertisedUri(URI uri);

  void removeAdvertisedUri(URI uri);

  /**
   * Request strategy that takes the handshake request from the path below {@link #getBasePath()}.
   */
  RequestStrategy createInterceptor();

  /**
   * The handshake document for a request to given repository.
   */
  byte[] generateResponse(Repository repository, RequestContext context) throws Exception;

  /**
   * Log in a remote broker connection: user is its Node-ID, password the token encrypted by its private key.
   */
  void login(String userName, String password) throws Exception;

  void logout(String userName) throws Exception;
}
