/*
 * Holds settings values exchanged through JAXB: an enabled flag, a host, a port, an advertised URI
 * and an identity certificate. Each one is read and written through plain accessors with no
 * validation.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "settings", namespace = "" )
public class Settings
        implements Serializable
{

    /**
     * This is a boxed Boolean, so an absent enabled element leaves it null, which differs from an
     * explicit false. Callers must handle null before unboxing it.
     */
    private Boolean _enabled;

    private String _host;

    /**
     * This is a primitive int, so a missing port element reads as 0, and no range check is applied
     * to values passed to setPort.
     */
    private int _port;

    private String _advertiseUri;

    private Certificate _identity;

    @XmlElement( name = "enabled", namespace = "" )
    public Boolean getEnabled()
    {
        return _enabled;
    }

    public void setEnabled( final Boolean enabled )
    {
        this._enabled = enabled;
    }

    @XmlElement( name = "host", namespace = "" )
    public String getHost()
    {
        return _host;
    }

    public void setHost( final String host )
    {
        this._host = host;
    }

    @XmlElement( name = "port", namespace = "" )
    public int getPort()
    {
        return _port;
    }

    public void setPort( final int port )
    {
        this._port = port;
    }

    @XmlElement( name = "advertiseUri", namespace = "" )
    public String getAdvertiseUri()
    {
        return _advertiseUri;
    }

    public void setAdvertiseUri( final String uri )
    {
        this._advertiseUri = uri;
    }

    @XmlElement( name = "identity", namespace = "" )
    public Certificate getIdentity() {
        return _identity;
    }

    public void setIdentity( final Certificate identity) {
        this._identity = identity;
    }
}
