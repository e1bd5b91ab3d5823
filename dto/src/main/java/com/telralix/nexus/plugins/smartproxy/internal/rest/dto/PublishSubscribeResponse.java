/*
 * Extends the publish and subscribe flags with two status strings and a nested certificate, so one
 * element carries both the requested flags and their reported state.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "publish-subscribe-response", namespace = "" )
public class PublishSubscribeResponse
    extends PublishSubscribe
{

    private String _publishStatus;

    private String _subscriptionStatus;

    /**
     * The certificate is marshalled as a child element with its own pem, fingerprint and detail
     * elements. It stays null until it is set, and JAXB leaves out a null element by default.
     */
    private Certificate _certificate;

    @XmlElement ( name = "publishStatus", namespace = "" )
    public String getPublishStatus()
    {
        return _publishStatus;
    }

    public void setPublishStatus( String publishStatus )
    {
        this._publishStatus = publishStatus;
    }

    @XmlElement ( name = "subscriptionStatus", namespace = "" )
    public String getSubscriptionStatus() {
        return _subscriptionStatus;
    }

    public void setSubscriptionStatus( String subscriptionStatus )
    {
        this._subscriptionStatus = subscriptionStatus;
    }

    @XmlElement ( name = "certificate", namespace = "" )
    public Certificate getCertificate()
    {
        return _certificate;
    }

    public void setCertificate( Certificate certificate )
    {
        this._certificate = certificate;
    }
}
