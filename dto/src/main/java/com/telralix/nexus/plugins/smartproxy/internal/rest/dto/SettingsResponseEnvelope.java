/*
 * XML envelope for returned connector settings. The settings-response-envelope root element wraps
 * one data element bound to a SettingsResponse.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.sonatype.nexus.rest.model.NexusResponse;

@XmlType( name = "settingsResponseEnvelope", namespace = "" )
@XmlRootElement( name = "settings-response-envelope", namespace = "" )
public class SettingsResponseEnvelope
        extends NexusResponse
{
    /**
     * Null unless set; JAXB then writes no data element.
     */
    private SettingsResponse _data;

    @XmlElement( name = "data", namespace = "" )
    public SettingsResponse getData()
    {
        return _data;
    }

    public void setData( final SettingsResponse data )
    {
        this._data = data;
    }
}
