package com.telralix.nexus.plugins.smartproxy.internal.handshake;

/**
 * Thrown when a login presents a token that the handshake server did not hand out (or that expired).
 */
public class InvalidTokenException
    extends Exception
{
  public InvalidTokenException(final String token) {
    super("Invalid token: " + token);
  }
}
