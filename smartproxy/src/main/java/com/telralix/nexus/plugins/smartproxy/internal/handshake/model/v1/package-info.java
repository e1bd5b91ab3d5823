/**
 * Handshake wire model, version 1.
 */
@XmlSchema(namespace = "http://telralix.com/xsd/nexus-smartproxy-plugin/handshake/1.0", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
