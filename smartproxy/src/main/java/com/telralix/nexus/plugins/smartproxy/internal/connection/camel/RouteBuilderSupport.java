/*
 * Base for Camel route builders that gives each subclass a logger named after its concrete runtime
 * class.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.camel;

import org.apache.camel.builder.RouteBuilder;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RouteBuilderSupport
    extends RouteBuilder
{
  @NonNls
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
