/*
 * Hello response model that adds the repository id, the answering node and that node's
 * certificate, kept as PEM text rather than a parsed certificate. Through the package's field
 * access, each field is bound as an XML element under the basic response's elements. The connect
 * response extends this class in turn.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Hello handshake response: the repository, the answering node and its identity certificate (PEM).
 */
@XmlRootElement(name = "hello")
@XmlType(name = "hello")
public class HelloXO
    extends BasicXO
{
  private String repository;

  private String node;

  private String certificate;

  public String getRepository() {
    return repository;
  }

  public void setRepository(final String repository) {
    this.repository = repository;
  }

  public String getNode() {
    return node;
  }

  public void setNode(final String node) {
    this.node = node;
  }

  public String getCertificate() {
    return certificate;
  }

  public void setCertificate(final String certificate) {
    this.certificate = certificate;
  }
}
