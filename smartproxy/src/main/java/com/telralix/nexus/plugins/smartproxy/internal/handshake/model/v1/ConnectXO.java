package com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Connect handshake response: adds the broker URI to connect to, the token to log in with and the
 * signature over the response.
 */
@XmlRootElement(name = "connect")
@XmlType(name = "connect")
public class ConnectXO
    extends HelloXO
{
  private String uri;

  private String token;

  private String signature;

  public String getUri() {
    return uri;
  }

  public void setUri(final String uri) {
    this.uri = uri;
  }

  public String getToken() {
    return token;
  }

  public void setToken(final String token) {
    this.token = token;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(final String signature) {
    this.signature = signature;
  }
}
