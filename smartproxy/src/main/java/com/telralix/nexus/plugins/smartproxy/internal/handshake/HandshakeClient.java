package com.telralix.nexus.plugins.smartproxy.internal.handshake;

/**
 * Handshake client: asks the remote of a proxy repository whether, and how, this node may connect.
 */
public interface HandshakeClient
{
  /**
   * Handshake with the remote of the proxy repository with given id; failures come back as an
   * unsupported response.
   */
  HandshakeResponse handshake(String repositoryId);
}
