package com.telralix.nexus.plugins.smartproxy.internal;

/**
 * Access to the local node's identity.
 */
public interface LocalNodeAccess
{
  /**
   * The local Node-ID, derived from the fingerprint of the node's identity certificate.
   */
  String getId();
}
