/*
 * Helpers for building, parsing and resolving java.net.URI values, with query handling delegated
 * to Camel's URISupport.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.camel.util.URISupport;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link URI} utilities.
 *
 */
public class Uris
{
  @NonNls
  private static final Logger log = LoggerFactory.getLogger(Uris.class);

  public static URI parse(final String uriString) {
    Preconditions.checkNotNull(uriString);
    try {
      return new URI(uriString);
    }
    catch (URISyntaxException e) {
      // URISyntaxException is checked, so it is rethrown wrapped in an unchecked exception, and
      // callers of parse need no throws clause.
      throw Throwables.propagate(e);
    }
  }

  public static URI create(final @NonNls String scheme, final @NonNls String address, final int port) throws URISyntaxException {
    return new URI(scheme, null, address, port, null, null, null);
  }

  public static URI create(final URI uri, final Map<Object,Object> params) throws URISyntaxException {
    return URISupport.createRemainingURI(uri, params);
  }

  public static URI create(final @NonNls String uri, final Map<Object,Object> params) throws URISyntaxException {
    return create(new URI(uri), params);
  }

  /**
   * Parse query params.
   */
  public static Map<String,Object> parseQuery(final @NonNls String uri) throws URISyntaxException {
    return URISupport.parseQuery(uri);
  }

  /**
   * Parse query params.
   */
  public static Map<String,Object> parseParameters(final URI uri) throws URISyntaxException {
    return URISupport.parseParameters(uri);
  }

  /**
   * Returns uri unchanged when defaults is null; otherwise builds a URI whose query is the merged
   * options.
   */
  public static URI resolve(final URI uri, final Map<String,String> defaults) throws URISyntaxException {
    if (defaults == null) {
      return uri;
    }

    log.trace("Resolving URI: {}", uri);

    Map<Object,Object> options = Maps.newHashMap();
    // Defaults go in first so that the URI's own query parameters, added next, override them:
    // defaults {timeout=5} with ?timeout=9 yields timeout=9.
    options.putAll(defaults);
    if (uri.getQuery() != null) {
      options.putAll(Uris.parseParameters(uri));
    }
    URI resolved = Uris.create(uri, options);

    log.trace("Resolved URI: {}", resolved);
    return resolved;
  }

  /**
   * Derive the extension for a given URI.
   */
  public static String extensionOf(final URI uri) {
    String path = uri.getPath();
    // Takes the text after the last dot, so /repo/a-1.0.jar gives jar; when there is no dot the
    // whole path is returned.
    int dotIndex = path.lastIndexOf('.');
    if (dotIndex == -1) {
      return path;
    }
    return path.substring(dotIndex + 1, path.length());
  }
}
