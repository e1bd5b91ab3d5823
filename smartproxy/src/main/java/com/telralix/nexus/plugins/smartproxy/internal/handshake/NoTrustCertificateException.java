package com.telralix.nexus.plugins.smartproxy.internal.handshake;

/**
 * Thrown when no trusted certificate is known for a Node-ID.
 */
public class NoTrustCertificateException
    extends Exception
{
  public NoTrustCertificateException(final String nodeId) {
    super("No trust certificate for node: " + nodeId);
  }
}
