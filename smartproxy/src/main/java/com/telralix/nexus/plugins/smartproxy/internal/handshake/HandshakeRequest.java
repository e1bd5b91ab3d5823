/*
 * Wraps the extra path of a handshake request URL as decoded name/value parameters, and exposes
 * the token ("t") and node ("n") entries from them. HandshakeServerImpl builds one from an
 * intercepted request path and stores it in the request context under KEY.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import com.telralix.nexus.pluginkit.support.Tokens;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.NameValue;

/**
 * Represents a handshake request instance.
 */
public class HandshakeRequest
    extends ComponentSupport
{
  @NonNls
  public static final String KEY = "smartproxy.handshakeRequest";

  @NonNls
  public static final String TOKEN_KEY = "t";

  @NonNls
  public static final String NODE_KEY = "n";

  /**
   * Decoded once, at construction, from the extra path.
   */
  private final Map<String,String> parameters;

  public HandshakeRequest(final String extraPath) {
    this.parameters = NameValue.decode(extraPath);
  }

  public Map<String, String> getParameters() {
    return parameters;
  }

  public String getToken() {
    return getParameters().get(TOKEN_KEY);
  }

  public String getNode() {
    return getParameters().get(NODE_KEY);
  }

  /**
   * Both the token and the node must pass Tokens.isEmpty as non-empty. Otherwise the server
   * answers with a HELLO response instead of checking node trust.
   */
  public boolean isValid() {
    return !Tokens.isEmpty(getToken()) && !Tokens.isEmpty(getNode());
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("{");
    sb.append("parameters=").append(parameters);
    sb.append('}');
    return sb.toString();
  }
}
