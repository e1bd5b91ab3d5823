/*
 * Registers JAXB factory methods for the handshake model: plain constructors for the three XO
 * types, plus element factories that bind each type to a root element name in one shared
 * namespace.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB object factory.
 */
@XmlRegistry
public class ObjectFactory
{
  private static final QName _Response_QNAME = new QName(
      "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", "response");

  private static final QName _Hello_QNAME = new QName(
      "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", "hello");

  private static final QName _Connect_QNAME = new QName(
      "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", "connect");

  public HelloXO createHelloXO() {
    return new HelloXO();
  }

  public BasicXO createBasicXO() {
    return new BasicXO();
  }

  public ConnectXO createConnectXO() {
    return new ConnectXO();
  }

  @XmlElementDecl(namespace = "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", name = "response")
  public JAXBElement<BasicXO> createResponse(final BasicXO value) {
    // The null scope declares these as global elements; the response element wraps a BasicXO,
    // while hello and connect each wrap their matching type.
    return new JAXBElement<BasicXO>(_Response_QNAME, BasicXO.class, null, value);
  }

  @XmlElementDecl(namespace = "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", name = "hello")
  public JAXBElement<HelloXO> createHello(final HelloXO value) {
    return new JAXBElement<HelloXO>(_Hello_QNAME, HelloXO.class, null, value);
  }

  @XmlElementDecl(namespace = "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", name = "connect")
  public JAXBElement<ConnectXO> createConnect(final ConnectXO value) {
    return new JAXBElement<ConnectXO>(_Connect_QNAME, ConnectXO.class, null, value);
  }
}
