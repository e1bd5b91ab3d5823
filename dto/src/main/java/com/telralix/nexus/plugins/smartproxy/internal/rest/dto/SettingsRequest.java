package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The connector settings to store; an identity sent along is not read.
 */
@XmlType( name = "settings-request", namespace = "" )
public class SettingsRequest
        extends Settings
{
    /**
     * An omitted enabled element asks for a disabled connector.
     */
    @XmlTransient
    public boolean isEnabled()
    {
        return Boolean.TRUE.equals( getEnabled() );
    }
}
