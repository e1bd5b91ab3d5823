/*
 * A JAXB-bound holder for three certificate strings, bound through its annotated getters so that
 * each one is written as an element with no namespace.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "certificate", namespace = "")
public class Certificate
        implements Serializable
{
    private String _pem;

    private String _fingerprint;

    private String _detail;

    /**
     * JAXB and other reflective binders need this no-argument constructor to create an empty
     * instance before they call the setters.
     */
    public Certificate() {
        super();
    }

    @XmlElement(name = "pem", namespace = "")
    public String getPem()
    {
        return _pem;
    }

    /**
     * The value is stored exactly as passed, with no parsing or format check, so getPem and the
     * marshalled pem element give it back unchanged.
     */
    public void setPem( String pem )
    {
        this._pem = pem;
    }

    @XmlElement(name = "fingerprint", namespace = "")
    public String getFingerprint() {
        return _fingerprint;
    }

    public void setFingerprint(final String fingerprint) {
        this._fingerprint = fingerprint;
    }

    @XmlElement(name = "detail", namespace = "")
    public String getDetail() {
        return _detail;
    }

    public void setDetail(final String detail) {
        this._detail = detail;
    }
}
