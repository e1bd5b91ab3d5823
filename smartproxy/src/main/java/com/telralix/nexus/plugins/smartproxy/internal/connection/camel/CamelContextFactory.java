package com.telralix.nexus.plugins.smartproxy.internal.connection.camel;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.camel.impl.DefaultCamelContext;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Creates the Camel contexts of the event publisher and subscriber.
 */
@Named
@Singleton
public class CamelContextFactory
    extends ComponentSupport
{
  public DefaultCamelContext create() {
    DefaultCamelContext camel = new DefaultCamelContext();
    // the plug-in's contexts are its own parts: no JMX agent of their own
    camel.disableJMX();
    log.debug("Created Camel context: {}", camel);
    return camel;
  }
}
