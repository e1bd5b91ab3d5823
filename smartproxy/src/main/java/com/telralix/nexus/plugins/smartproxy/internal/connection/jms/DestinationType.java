/*
 * Classifies JMS destinations as queue or topic, either from a class token or from an instance,
 * and reads a destination's name through the getter that matches the chosen constant. The two
 * forValue methods only classify; nameOf then depends on the constant matching the destination
 * passed in.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.jms;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * JMS {@link Destination} type.
 *
 */
public enum DestinationType
{
  QUEUE,
  TOPIC;

  /**
   * Get type for given class.
   */
  public static <T extends Destination> DestinationType forValue(final Class<T> type) {
    checkNotNull(type);

    // This compares exact class identity, so only Queue.class and Topic.class themselves match; a
    // subtype's class token reaches the Error below.
    if (type == Queue.class) {
      return QUEUE;
    }
    else if (type == Topic.class) {
      return TOPIC;
    }

    // shouldn't happen
    throw new Error();
  }

  /**
   * Get type for given destination value.
   */
  public static <T extends Destination> DestinationType forValue(final Destination destination) {
    checkNotNull(destination);

    // This uses instanceof, so any implementation matches. An object that implements both
    // interfaces is classified QUEUE because that check runs first.
    if (destination instanceof Queue) {
      return QUEUE;
    }
    else if (destination instanceof Topic) {
      return TOPIC;
    }

    // shouldn't happen
    throw new Error();
  }

  /**
   * Return the name of the given destination.
   */
  public String nameOf(final Destination destination) throws JMSException {
    checkNotNull(destination);
    // The destination must be of the kind this constant names; otherwise the cast throws
    // ClassCastException.
    switch (this) {
      case QUEUE: {
        return ((Queue) destination).getQueueName();
      }
      case TOPIC: {
        return ((Topic) destination).getTopicName();
      }
      default: {
        throw new Error();
      }
    }
  }
}
