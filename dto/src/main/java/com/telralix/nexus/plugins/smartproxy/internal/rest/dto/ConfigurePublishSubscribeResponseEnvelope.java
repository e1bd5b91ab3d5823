/*
 * XML envelope for the answer to a publish/subscribe configuration call. The
 * configure-publish-subscribe-response-envelope root element wraps a single data element bound to
 * a PublishSubscribeResponse.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "configurePublishSubscribeResponseEnvelope", namespace = "" )
@XmlRootElement( name = "configure-publish-subscribe-response-envelope", namespace = "" )
public class ConfigurePublishSubscribeResponseEnvelope
        extends NexusResponse
{
    /**
     * Null unless set; JAXB then writes no data element, since a null element is omitted by
     * default.
     */
    private PublishSubscribeResponse _data;

    @XmlElement( name = "data", namespace = "" )
    public PublishSubscribeResponse getData()
    {
        return _data;
    }

    public void setData( final PublishSubscribeResponse data )
    {
        this._data = data;
    }
}
