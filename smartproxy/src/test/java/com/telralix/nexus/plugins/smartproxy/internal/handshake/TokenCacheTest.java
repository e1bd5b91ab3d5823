/*
 * Checks that a cache with a 200 ms lifetime gives each added token back once and refuses it after
 * expiry, and that the default lifetime's expiry boundary is inclusive.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import java.util.AbstractMap.SimpleEntry;

import org.junit.Test;
import org.sonatype.sisu.goodies.common.Time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A token is taken once, and not after it has expired.
 */
public class TokenCacheTest
{
  @Test
  public void tokenIsTakenOnceAndExpires() throws Exception {
    TokenCache cache = new TokenCache(Time.millis(200));
    cache.add("a");
    cache.add("b");
    assertTrue(cache.remove("a"));
    assertFalse(cache.remove("a"));
    // Twice the 200 ms lifetime, so "b" has expired by the next call.
    Thread.sleep(400);
    assertFalse(cache.remove("b"));
    cache.add("b");

    TokenCache twoSeconds = new TokenCache();
    // An entry stamped 1000 is still live at 3000, with 2000 elapsed, and expired at 3001.
    assertFalse(twoSeconds.isTokenExpired(3000, new SimpleEntry<>("t", 1000L)));
    assertTrue(twoSeconds.isTokenExpired(3001, new SimpleEntry<>("t", 1000L)));
  }
}
