/*
 * XML envelope listing trusted keys. The trusted-keys-response-envelope root element holds a data
 * wrapper with one trusted-key element per entry, and entries can be set in bulk or appended one
 * by one.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "trustedKeysResponseEnvelope", namespace = "" )
@XmlRootElement( name = "trusted-keys-response-envelope", namespace = "" )
public class TrustedKeysResponseEnvelope
        extends NexusResponse
{
    /**
     * Empty, never null, when there are no keys.
     */
    private List<TrustedKeyResponse> _data = new ArrayList<TrustedKeyResponse>();

    /**
     * An empty list still writes an empty data wrapper element, with one trusted-key child per
     * entry otherwise.
     */
    @XmlElementWrapper( name = "data", namespace = "" )
    @XmlElement( name = "trusted-key", namespace = "" )
    public List<TrustedKeyResponse> getData()
    {
        return _data;
    }

    /**
     * Replaces the list itself; after passing null, addData throws NullPointerException and
     * getData returns null.
     */
    public void setData( final List<TrustedKeyResponse> data )
    {
        this._data = data;
    }

    /**
     * Appends to whichever list is current, including one supplied through setData.
     */
    public void addData( final TrustedKeyResponse data )
    {
        this._data.add( data );
    }
}
