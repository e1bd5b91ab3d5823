package com.telralix.nexus.plugins.smartproxy.internal;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Node-ID encoding: a Node-ID is the certificate fingerprint without its separators, so it holds
 * only hex digits and can be used as broker name, JMS client id and inside destination names.
 */
public final class NodeIdEncoding
{
  private NodeIdEncoding() {
  }

  /**
   * Node-ID for a certificate fingerprint ({@code CertificateUtil.calculateFingerprint}).
   */
  public static String nodeIdForFingerprint(final String fingerprint) {
    return checkNotNull(fingerprint).replace(":", "");
  }

  /**
   * The certificate SHA-1 ({@code CertificateUtil.calculateSha1}) of the node with given Node-ID.
   */
  public static String sha1ForNodeId(final String nodeId) {
    return checkNotNull(nodeId);
  }
}
