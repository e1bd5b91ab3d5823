/*
 * Logs messages bound for the dead-letter queue, skipping expired ones, then passes each one on to
 * the next broker.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.region.MessageReference;
import org.apache.activemq.broker.region.Subscription;

/**
 * Inspects message for possible delivery to a DLQ and logs it.
 */
public class DlqInspectionPlugin
    extends ExtBrokerPluginSupport
{

  @Override
  public void sendToDeadLetterQueue(final ConnectionContext context, final MessageReference reference, final Subscription subscription) {
    if (!reference.isExpired()) {
      log.warn("Sending to DLQ: context={}, ref={}, subscription={}", context, reference, subscription);
      if (log.isTraceEnabled()) {
        // The Throwable is never thrown; it exists only so the log records the call stack that
        // reached this point.
        log.trace("DLQ TRACE", new Throwable("MARKER"));
      }
    }

    super.sendToDeadLetterQueue(context, reference, subscription);
  }
}
