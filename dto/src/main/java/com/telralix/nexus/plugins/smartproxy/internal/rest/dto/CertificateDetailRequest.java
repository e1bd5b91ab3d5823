/*
 * A request body that carries a single certificate string. Unlike the other holders here, it is a
 * JAXB root element, so it can be marshalled or unmarshalled on its own as
 * certificate-detail-request.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType(name = "certificateDetailRequest", namespace = "")
@XmlRootElement(name = "certificate-detail-request", namespace = "")
public class CertificateDetailRequest
        extends NexusResponse
{
    private String _pem;

    public CertificateDetailRequest() {
        super();
    }

    @XmlElement(name = "pem", namespace = "")
    public String getPem()
    {
        return _pem;
    }

    public void setPem( final String pem )
    {
        this._pem = pem;
    }
}
