/*
 * Static helpers close a JMS connection, session or consumer. Each one ignores null and logs any
 * exception at trace level, so cleanup code can call them one after another without a failure
 * stopping the rest.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.jms;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes JMS objects quietly: a failure is logged, not thrown.
 */
public final class Closer
{
  private static final Logger log = LoggerFactory.getLogger(Closer.class);

  private Closer() {
  }

  /**
   * Catches Exception rather than only JMSException, so runtime failures from close are swallowed
   * too.
   */
  public static void close(final Connection connection) {
    try {
      if (connection != null) {
        connection.close();
      }
    }
    catch (Exception e) {
      log.trace("Failed to close connection", e);
    }
  }

  public static void close(final Session session) {
    try {
      if (session != null) {
        session.close();
      }
    }
    catch (Exception e) {
      log.trace("Failed to close session", e);
    }
  }

  public static void close(final MessageConsumer consumer) {
    try {
      if (consumer != null) {
        consumer.close();
      }
    }
    catch (Exception e) {
      log.trace("Failed to close consumer", e);
    }
  }
}
