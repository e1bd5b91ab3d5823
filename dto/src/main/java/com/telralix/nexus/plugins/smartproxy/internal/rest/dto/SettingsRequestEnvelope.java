/*
 * XML envelope for a settings update. JAXB reads the settings-request-envelope root element and
 * binds its data child to a SettingsRequest, which holds the connector settings to store.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "settingsRequestEnvelope", namespace = "" )
@XmlRootElement( name = "settings-request-envelope", namespace = "" )
public class SettingsRequestEnvelope
        extends NexusResponse
{
    /**
     * Null when the request carries no data element.
     */
    private SettingsRequest _data;

    @XmlElement( name = "data", namespace = "" )
    public SettingsRequest getData()
    {
        return _data;
    }

    public void setData( final SettingsRequest data )
    {
        this._data = data;
    }
}
