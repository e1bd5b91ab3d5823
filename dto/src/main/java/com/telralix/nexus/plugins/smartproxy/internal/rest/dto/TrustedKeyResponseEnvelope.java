/*
 * XML envelope for a single trusted key in a response. The trusted-key-response-envelope root
 * element wraps one data element bound to a TrustedKeyResponse.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "trustedKeyResponseEnvelope", namespace = "" )
@XmlRootElement( name = "trusted-key-response-envelope", namespace = "" )
public class TrustedKeyResponseEnvelope
        extends NexusResponse
{
    /**
     * Null unless set; JAXB then writes no data element.
     */
    private TrustedKeyResponse _data;

    @XmlElement( name = "data", namespace = "" )
    public TrustedKeyResponse getData()
    {
        return _data;
    }

    public void setData( final TrustedKeyResponse data )
    {
        this._data = data;
    }
}
