/*
 * Gives the inherited repository id and flags the XML type name publish-subscribe-request.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest.dto;

import javax.xml.bind.annotation.XmlType;

@XmlType( name = "publish-subscribe-request", namespace = "" )
public class PublishSubscribeRequest
    extends PublishSubscribe
{
}
