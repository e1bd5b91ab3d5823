/*
 * Stand-in for the goodies library's CryptoHelperImpl: hands on to the JDK's security providers.
 */
package org.sonatype.sisu.goodies.crypto.internal;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.sonatype.sisu.goodies.crypto.CryptoHelper;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Each call uses the JDK's default providers, and a null name fails at once with a
 * NullPointerException from checkNotNull.
 */
public class CryptoHelperImpl
    implements CryptoHelper
{
  @Override
  public Cipher createCipher(final String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
    return Cipher.getInstance(checkNotNull(transformation));
  }

  @Override
  public Signature createSignature(final String algorithm) throws NoSuchAlgorithmException {
    return Signature.getInstance(checkNotNull(algorithm));
  }

  @Override
  public SecureRandom createSecureRandom() {
    return new SecureRandom();
  }
}
