/*
 * XML envelope for a publish/subscribe configuration request. JAXB reads the
 * configure-publish-subscribe-request-envelope root element and binds its data child to a
 * PublishSubscribeRequest, which the getter and setter expose.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "configurePublishSubscribeRequestEnvelope", namespace = "" )
@XmlRootElement( name = "configure-publish-subscribe-request-envelope", namespace = "" )
public class ConfigurePublishSubscribeRequestEnvelope
        extends NexusResponse
{
    /**
     * Null until a data element is unmarshalled or setData is called.
     */
    private PublishSubscribeRequest _data;

    @XmlElement( name = "data", namespace = "" )
    public PublishSubscribeRequest getData()
    {
        return _data;
    }

    public void setData( final PublishSubscribeRequest data )
    {
        this._data = data;
    }
}
