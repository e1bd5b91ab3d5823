package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.DestinationType;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.broker.ExtBrokerService;

import java.net.URI;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.apache.activemq.broker.TransportConnector;

/**
 * The node's messaging system: the embedded broker and connections to it and to remote brokers.
 */
public interface MessagingSystem
{
  void start() throws Exception;

  void stop() throws Exception;

  /**
   * The embedded broker; {@code null} while stopped.
   */
  ExtBrokerService getBrokerService();

  /**
   * Factory of in-process connections to the embedded broker.
   */
  ConnectionFactory getLocalConnectionFactory();

  /**
   * Adds an SSL connector to the embedded broker, with the node's identity and trusted certificates.
   */
  TransportConnector addSslConnector(URI uri) throws Exception;

  /**
   * Factory of SSL connections to a remote broker, logging in with given user name and password.
   */
  ConnectionFactory createRemoteConnectionFactory(URI uri, String userName, String password) throws Exception;

  Destination getDestination(DestinationType type, String name) throws Exception;

  <T extends Destination> T getDestination(Class<T> type, String name) throws Exception;
}
