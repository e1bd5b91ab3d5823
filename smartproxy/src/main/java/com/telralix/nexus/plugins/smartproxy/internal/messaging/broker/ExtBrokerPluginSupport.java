/*
 * Base for broker plugins that act as filters: each subclass gets a logger keyed to its runtime
 * class and can be installed in front of an existing broker.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import com.google.common.base.Preconditions;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.MutableBrokerFilter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging support {@link BrokerPlugin}.
 */
public class ExtBrokerPluginSupport
    extends MutableBrokerFilter
    implements BrokerPlugin
{

  @NonNls
  protected final Logger log = LoggerFactory.getLogger(getClass());

  protected ExtBrokerPluginSupport(@Nullable final Broker next) {
    super(next);
  }

  protected ExtBrokerPluginSupport() {
    super(null);
  }

  public Broker installPlugin(final Broker broker) throws Exception {
    Preconditions.checkNotNull(broker);

    // Calls a subclass does not override pass through to this broker, so returning this puts the
    // plugin ahead of it.
    setNext(broker);
    return this;
  }
}
