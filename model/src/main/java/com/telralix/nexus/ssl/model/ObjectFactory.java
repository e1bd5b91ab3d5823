/*
 * JAXB registry for three transfer types; each factory method returns a new empty instance for the
 * binding runtime to fill.
 */
package com.telralix.nexus.ssl.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
  public ObjectFactory() {}
  
  public CertificateXO createCertificateXO() {
    return new CertificateXO();
  }
  
  public CertificatePemXO createCertificatePemXO() {
    return new CertificatePemXO();
  }
  
  public TrustStoreKeyXO createTrustStoreKeyXO() {
    return new TrustStoreKeyXO();
  }
}
