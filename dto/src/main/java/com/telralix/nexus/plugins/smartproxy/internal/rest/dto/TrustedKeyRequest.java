/*
 * Body of a trusted key request. It holds three optional strings, each read from and written to an
 * XML element of the same name through its getter, so any element left out of the request stays
 * null.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The certificate is PEM text. The id is a capability id, or a fingerprint when looking a key up.
 */
@XmlType( name = "trusted-key-request", namespace = "" )
public class TrustedKeyRequest
        implements Serializable
{
    /**
     * Its meaning depends on the call, as the class comment describes, so this type does not check
     * its form.
     */
    private String _id;

    /**
     * Kept as the submitted text; nothing here parses or checks it.
     */
    private String _certificate;

    /**
     * Free text that is null when the element is absent.
     */
    private String _description;

    @XmlElement( name = "id", namespace = "" )
    public String getId()
    {
        return _id;
    }

    public void setId( final String id )
    {
        this._id = id;
    }

    @XmlElement( name = "certificate", namespace = "" )
    public String getCertificate()
    {
        return _certificate;
    }

    public void setCertificate( final String certificate )
    {
        this._certificate = certificate;
    }

    @XmlElement( name = "description", namespace = "" )
    public String getDescription()
    {
        return _description;
    }

    public void setDescription( final String description )
    {
        this._description = description;
    }
}
