package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the private fields directly under the XML type name
 * publish-subscribe.
 */
@XmlType(name="publish-subscribe")
@XmlAccessorType(XmlAccessType.FIELD)
public class PublishSubscribe implements Serializable {

	private String repositoryId;
	/**
	 * All three flags start as false, and repositoryId stays null until it is set.
	 */
	private boolean publish                                  = false;
	private boolean subscribe                                = false;
	private boolean preemptiveFetch                          = false;

	public String getRepositoryId() {
		return repositoryId;
	}

	public boolean isPreemptiveFetch() {
		return preemptiveFetch;
	}

	public boolean isPublish() {
		return publish;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setPreemptiveFetch(boolean preemptiveFetch) {
		this.preemptiveFetch = preemptiveFetch;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
}
