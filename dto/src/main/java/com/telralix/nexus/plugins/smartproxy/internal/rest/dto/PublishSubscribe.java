/*
 * A per-repository record of three flags, keyed by a repository id and bound by JAXB through its
 * getters. The flags are primitive booleans, so a missing element or a newly built instance reads
 * as false, never null. The response subclass adds status fields on top of these same properties.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "publish-subscribe", namespace = "" )
public class PublishSubscribe
        implements Serializable
{
    private String _repositoryId;

    private boolean _publish;

    private boolean _subscribe;

    private boolean _preemptiveFetch;

    @XmlElement ( name = "repositoryId", namespace = "" )
    public String getRepositoryId()
    {
        return _repositoryId;
    }

    public void setRepositoryId( String repositoryId )
    {
        this._repositoryId = repositoryId;
    }

    /**
     * Primitive boolean getters use the is prefix, which JAXB accepts as the reader for the
     * publish element.
     */
    @XmlElement ( name = "publish", namespace = "" )
    public boolean isPublish()
    {
        return _publish;
    }

    public void setPublish( boolean publish )
    {
        this._publish = publish;
    }

    @XmlElement ( name = "subscribe", namespace = "" )
    public boolean isSubscribe()
    {
        return _subscribe;
    }

    public void setSubscribe( boolean subscribe )
    {
        this._subscribe = subscribe;
    }

    @XmlElement ( name = "preemptiveFetch", namespace = "" )
    public boolean isPreemptiveFetch()
    {
        return _preemptiveFetch;
    }

    public void setPreemptiveFetch( boolean preemptiveFetch )
    {
        this._preemptiveFetch = preemptiveFetch;
    }

}
