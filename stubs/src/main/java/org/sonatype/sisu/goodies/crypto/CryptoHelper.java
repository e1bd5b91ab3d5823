/*
 * Stand-in for the goodies library's CryptoHelper: creates ciphers, signatures and secure random
 * sources.
 */
package org.sonatype.sisu.goodies.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public interface CryptoHelper
{
  Cipher createCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException;

  Signature createSignature(String algorithm) throws NoSuchAlgorithmException;

  SecureRandom createSecureRandom();
}
