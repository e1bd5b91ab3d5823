/*
 * Keeps a set of one-shot tokens, each stamped with the wall-clock millisecond it was added, and
 * forgets any token older than the configured age. Both public operations take the same mutex and
 * purge stale entries first. As a result, add rejects only a live duplicate, and remove reports
 * and consumes only tokens still within their lifetime.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Mutex;
import org.sonatype.sisu.goodies.common.TestAccessible;
import org.sonatype.sisu.goodies.common.Time;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Cache for tokens.
 */
@Named
public class TokenCache
    extends ComponentSupport
{
  @NonNls
  private static final String CPREFIX = "${smartproxy.tokenCache";

  private final Mutex lock = new Mutex();

  private final Map<String, Long> tokens = Maps.newHashMap();

  private final Time expireAfter;

  /**
   * The age limit comes from the injected placeholder and falls back to 2m when the property is
   * unset; the test constructor uses two seconds instead.
   */
  @Inject
  public TokenCache(final @Named(CPREFIX + ".expireAfter:-2m}") Time expireAfter) {
    this.expireAfter = checkNotNull(expireAfter);
    log.debug("Expire after: {}", expireAfter);
  }

  @TestAccessible
  public TokenCache() {
    this(Time.seconds(2));
  }

  private long now() {
    return System.currentTimeMillis();
  }

  /**
   * Must run while holding lock, since tokens is a plain HashMap; removal goes through the
   * iterator so the map is not changed under a running iteration.
   */
  private void expireTokens() {
    final boolean trace = log.isTraceEnabled();
    long now = now();
    Iterator<Map.Entry<String, Long>> iter = tokens.entrySet().iterator();
    while (true) {
      if (!iter.hasNext()) {
        break;
      }
      Map.Entry<String, Long> entry = iter.next();
      if (isTokenExpired(now, entry)) {
        iter.remove();
        if (trace) {
          log.trace("Expired token: {}", entry.getKey());
        }
      }
    }
    if (trace && !tokens.isEmpty()) {
      log.trace("Valid tokens:");
      for (Map.Entry<String, Long> entry : tokens.entrySet()) {
        log.trace("  {}", entry.getKey());
      }
    }
  }

  @TestAccessible
  protected boolean isTokenExpired(final long now, final Map.Entry<String, Long> entry) {
    // The comparison is strictly greater than: with a 2m limit (120000 ms), a token added at 0 is
    // still valid at 120000 and expired at 120001.
    long diff = now - entry.getValue();
    if (diff > expireAfter.toMillis()) {
      return true;
    }
    return false;
  }

  /**
   * Add token to cache.
   *
   * Note: A token MUST NOT be added twice.
   */
  public void add(final String token) {
    synchronized (lock) {
      expireTokens();
      // A token whose old entry has just been purged as expired can be added again; only a
      // still-live duplicate throws IllegalStateException.
      checkState(!tokens.containsKey(token), "Duplicate token");
      tokens.put(token, now());
    }
  }

  /**
   * Returns {@code true} if the token was found (and removed).
   */
  public boolean remove(final String token) {
    synchronized (lock) {
      expireTokens();
      Long previous = tokens.remove(token);
      return previous != null;
    }
  }
}
