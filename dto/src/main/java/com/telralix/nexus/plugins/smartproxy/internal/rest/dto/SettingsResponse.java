/*
 * Connector settings as returned. It adds a status string, written as the status element, to the
 * inherited Settings elements.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "settings-response", namespace = "" )
public class SettingsResponse
        extends Settings
{
    /**
     * Null unless set, in which case JAXB omits the status element.
     */
    private String _status;

    @XmlElement( name = "status", namespace = "" )
    public String getStatus()
    {
        return _status;
    }

    public void setStatus( final String status )
    {
        this._status = status;
    }
}
