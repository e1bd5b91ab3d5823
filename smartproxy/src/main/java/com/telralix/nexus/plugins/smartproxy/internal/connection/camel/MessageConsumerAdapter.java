/*
 * Opens one non-transacted session on the given connection and consumes one named queue. Each JMS
 * message is turned into a Camel send: its properties become headers, and a bytes message becomes
 * a byte array body. The adapter owns the session and consumer it creates and releases them in
 * close().
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.camel;

import com.google.common.collect.Maps;
import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.Closer;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.camel.ProducerTemplate;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Consumes a queue on a (remote) JMS connection and hands each message, its body and its properties as
 * headers, to a Camel endpoint.
 */
public class MessageConsumerAdapter
    extends ComponentSupport
    implements MessageListener
{
  private final ProducerTemplate producer;

  private final String endpointUri;

  private final Session session;

  private final MessageConsumer consumer;

  public MessageConsumerAdapter(final Connection connection,
                                final String destinationName,
                                final ProducerTemplate producer,
                                final String endpointUri)
      throws JMSException
  {
    checkNotNull(connection);
    checkNotNull(destinationName);
    this.producer = checkNotNull(producer);
    this.endpointUri = checkNotNull(endpointUri);

    log.debug("Consuming: {} -> {}", destinationName, endpointUri);
    // With AUTO_ACKNOWLEDGE, each message is acknowledged once onMessage returns, whatever
    // happened inside it.
    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    try {
      consumer = session.createConsumer(session.createQueue(destinationName));
      // From here on the JMS provider may call onMessage asynchronously, once the connection is
      // started.
      consumer.setMessageListener(this);
    }
    catch (JMSException e) {
      // If creating the queue or the consumer fails, the new session is closed before rethrowing,
      // so a failed constructor leaves nothing open.
      Closer.close(session);
      throw e;
    }
  }

  @Override
  public void onMessage(final Message message) {
    try {
      Map<String, Object> headers = Maps.newHashMap();
      for (Enumeration<?> names = message.getPropertyNames(); names.hasMoreElements(); ) {
        // Property names are strings, and each value keeps its JMS type, such as Integer or
        // String.
        String name = (String) names.nextElement();
        headers.put(name, message.getObjectProperty(name));
      }
      Object body;
      if (message instanceof BytesMessage) {
        BytesMessage bytes = (BytesMessage) message;
        // The array is sized by the reported body length, so a 10-byte body is read into a 10-byte
        // array.
        byte[] buff = new byte[(int) bytes.getBodyLength()];
        bytes.readBytes(buff);
        body = buff;
      }
      else {
        // Any non-bytes message is handed on as the JMS message object itself.
        body = message;
      }
      producer.sendBodyAndHeaders(endpointUri, body, headers);
    }
    catch (Exception e) {
      // the message is acknowledged all the same: a failing one is not delivered again and again
      log.warn("Failed to hand on message: {}", message, e);
    }
  }

  /**
   * The consumer is closed before its session, and every step is quiet, so close() does not throw.
   */
  public void close() {
    log.debug("Closing");
    Closer.close(consumer);
    Closer.close(session);
    try {
      producer.stop();
    }
    catch (Exception e) {
      log.trace("Failed to stop producer", e);
    }
  }
}
