/*
 * Pairs an id and a free-text description with a nested Certificate, giving one trusted-key entry
 * that JAXB binds as id, certificate and description elements.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * It is mapped only as a named XML type, with no root element annotation, so it is marshalled when
 * nested inside another bound object rather than as a document of its own.
 */
@XmlType( name = "trusted-key", namespace = "" )
public class TrustedKeyResponse
        implements Serializable
{

    private String _id;

    private Certificate _certificate;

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
    public Certificate getCertificate()
    {
        return _certificate;
    }

    public void setCertificate( Certificate certificate )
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
