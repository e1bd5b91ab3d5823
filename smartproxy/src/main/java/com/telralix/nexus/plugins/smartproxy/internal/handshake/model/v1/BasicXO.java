/*
 * JAXB model for the base handshake response, carrying a comment, an enabled flag and a trusted
 * flag. @XmlSeeAlso registers the hello and connect subtypes, so a JAXB context built from this
 * class can bind them too. The package sets field access, so these private fields are the XML
 * elements and the accessors are not.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Basic handshake response: whether Smart Proxy is enabled for the repository, and whether the
 * caller is trusted.
 */
@XmlRootElement(name = "response")
@XmlType(name = "basic")
@XmlSeeAlso({HelloXO.class, ConnectXO.class})
public class BasicXO
{
  private String comment;

  private boolean enabled;

  // Unlike enabled, this is boxed, so it can stay null, and JAXB writes no element for a null
  // field.
  private Boolean trusted;

  public String getComment() {
    return comment;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public Boolean isTrusted() {
    return trusted;
  }

  public void setTrusted(final Boolean trusted) {
    this.trusted = trusted;
  }
}
