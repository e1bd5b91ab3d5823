/*
 * Stand-in for the goodies library's RandomBytesGenerator: random bytes from a secure source.
 */
package org.sonatype.sisu.goodies.crypto;

public interface RandomBytesGenerator
{
  byte[] generate(int size);
}
