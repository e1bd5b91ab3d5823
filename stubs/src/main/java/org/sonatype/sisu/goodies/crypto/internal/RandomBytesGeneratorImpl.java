/*
 * Stand-in for the goodies library's RandomBytesGeneratorImpl: bytes from the helper's secure random.
 */
package org.sonatype.sisu.goodies.crypto.internal;

import java.security.SecureRandom;

import javax.inject.Inject;

import org.sonatype.sisu.goodies.crypto.CryptoHelper;
import org.sonatype.sisu.goodies.crypto.RandomBytesGenerator;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Reuses one SecureRandom for every call, and a size below one throws IllegalArgumentException.
 */
public class RandomBytesGeneratorImpl
    implements RandomBytesGenerator
{
  private final SecureRandom random;

  @Inject
  public RandomBytesGeneratorImpl(final CryptoHelper crypto) {
    this.random = crypto.createSecureRandom();
  }

  @Override
  public byte[] generate(final int size) {
    checkArgument(size > 0);
    byte[] bytes = new byte[size];
    random.nextBytes(bytes);
    return bytes;
  }
}
