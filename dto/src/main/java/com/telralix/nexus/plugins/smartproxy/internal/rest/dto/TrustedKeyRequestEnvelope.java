/*
 * XML envelope for a trusted key request. The trusted-key-request-envelope root element wraps one
 * data element bound to a TrustedKeyRequest.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "trustedKeyRequestEnvelope", namespace = "" )
@XmlRootElement( name = "trusted-key-request-envelope", namespace = "" )
public class TrustedKeyRequestEnvelope
        extends NexusResponse
{
    /**
     * Null when the request has no data element.
     */
    private TrustedKeyRequest _data;

    @XmlElement( name = "data", namespace = "" )
    public TrustedKeyRequest getData()
    {
        return _data;
    }

    public void setData( final TrustedKeyRequest data )
    {
        this._data = data;
    }
}
