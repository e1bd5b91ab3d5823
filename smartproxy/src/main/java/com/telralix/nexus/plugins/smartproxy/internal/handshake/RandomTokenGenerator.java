/*
 * Produces random tokens by drawing bytes from RandomBytesGenerator and turning them into a string
 * with encode. encode uses encodeHexString and, being protected, can be overridden by a subclass.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import javax.inject.Inject;
import javax.inject.Named;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.crypto.RandomBytesGenerator;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.pluginkit.support.Tokens.encodeHexString;

/**
 * Generator for random token.
 */
@Named
public class RandomTokenGenerator
    extends ComponentSupport
{
  @NonNls
  private static final String CPREFIX = "${smartproxy.randomTokenGenerator";

  private final RandomBytesGenerator randomBytes;

  /**
   * Number of random bytes used by generate(). It is 64 unless the
   * smartproxy.randomTokenGenerator.defaultSize setting supplies another value.
   */
  private final int defaultSize;

  @Inject
  public RandomTokenGenerator(final RandomBytesGenerator randomBytes,
                              final @Named(value = CPREFIX + ".defaultSize:-64}") int defaultSize)
  {
    this.randomBytes = checkNotNull(randomBytes);
    this.defaultSize = defaultSize;
    log.debug("Default token size: {}", defaultSize);
  }

  /**
   * Encode bytes.
   */
  protected String encode(final byte[] bytes) {
    return encodeHexString(bytes);
  }

  /**
   * Generate random token using default size.
   */
  public String generate() {
    return generate(defaultSize);
  }

  /**
   * Generate arbitrary random token with given size.
   */
  public String generate(final int size) {
    // size is a byte count passed straight to RandomBytesGenerator; the length of the returned
    // string depends on encode.
    byte[] bytes = randomBytes.generate(size);
    return encode(bytes);
  }
}
