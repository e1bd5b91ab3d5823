/*
 * Holds one boolean flag, bound by JAXB through its field and by Jackson under the name enabled;
 * left unset, it defaults to false.
 */
package com.telralix.nexus.ssl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonProperty;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="trustStoreKey", propOrder={"enabled"})
@XmlRootElement(name="trustStoreKey")
public class TrustStoreKeyXO
{
  @JsonProperty("enabled")
  protected boolean enabled;
  
  public TrustStoreKeyXO() {}
  
  public boolean isEnabled()
  {
    return enabled;
  }
  





  public void setEnabled(boolean value)
  {
    enabled = value;
  }
  





  // Delegates to setEnabled and returns this same instance, so calls can be chained.
  public TrustStoreKeyXO withEnabled(boolean value)
  {
    setEnabled(value);
    return this;
  }
}
