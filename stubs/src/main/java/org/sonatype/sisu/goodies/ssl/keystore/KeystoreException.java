/*
 * Stand-in for the goodies library's KeystoreException: a key store could not be read or changed.
 */
package org.sonatype.sisu.goodies.ssl.keystore;

public class KeystoreException
    extends Exception
{
  public KeystoreException(final String message) {
    super(message);
  }

  public KeystoreException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
