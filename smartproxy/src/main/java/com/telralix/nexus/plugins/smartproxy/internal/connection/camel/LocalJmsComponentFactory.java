/*
 * Builds Camel JMS components whose consumers read from the messaging system's local connection
 * factory, with pool and consumer limits set from configuration properties. Each setter is
 * injected with a placeholder built from CPREFIX, so a property overrides the field default that
 * the placeholder repeats. create wraps the local factory in a capturing factory inside a
 * connection pool. The returned component uses the captured connections to stop delivery on
 * suspend and restart it on resume.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.camel;

import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.CapturingConnectionFactory;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingSystem;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.pool.PooledConnectionFactory;
import org.apache.camel.component.jms.ConsumerType;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.component.jms.JmsConfiguration;
import org.apache.camel.component.jms.JmsMessageType;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Time;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link JmsComponent} factory for local consumers.
 */
@Named
@Singleton
public class LocalJmsComponentFactory
    extends ComponentSupport
{
  /**
   * Lacks a property name and closing brace; each setter appends ".name:-default}", where the text
   * after ":-" applies when the property is unset, so ".maxMessagesPerTask:--1}" gives -1.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.localJmsComponentFactory";

  private final MessagingSystem messaging;

  @Inject
  public LocalJmsComponentFactory(final MessagingSystem messaging) {
    this.messaging = checkNotNull(messaging);
  }

  /**
   * Field defaults match the placeholder defaults, so they hold until injection runs.
   */
  private int maxConnections = 1;

  @Inject
  public void setMaxConnections(final @Named(CPREFIX + ".maxConnections:-1}") int maxConnections) {
    this.maxConnections = maxConnections;
    log.debug("Max connections: {}", maxConnections);
  }

  private int maxSessions = 500;

  @Inject
  public void setMaxSessions(final @Named(CPREFIX + ".maxSessions:-500}") int maxSessions) {
    this.maxSessions = maxSessions;
    log.debug("Max sessions: {}", maxSessions);
  }

  /**
   * Converted to int milliseconds for the pool, so 60s becomes 60000.
   */
  private Time idleConnectionTimeout = Time.seconds(60);

  @Inject
  public void setIdleConnectionTimeout(final @Named(CPREFIX + ".idleConnectionTimeout:-60s}") Time idleConnectionTimeout) {
    this.idleConnectionTimeout = idleConnectionTimeout;
    log.debug("Idle connection timeout: {}", idleConnectionTimeout);
  }

  private int minConsumers = 1;

  @Inject
  public void setMinConsumers(final @Named(CPREFIX + ".minConsumers:-1}") int minConsumers) {
    this.minConsumers = minConsumers;
    log.debug("Min consumers: {}", minConsumers);
  }

  private int maxConsumers = 5;

  @Inject
  public void setMaxConsumers(final @Named(CPREFIX + ".maxConsumers:-5}") int maxConsumers) {
    this.maxConsumers = maxConsumers;
    log.debug("Max consumers: {}", maxConsumers);
  }

  private int idleConsumerLimit = 1;

  @Inject
  public void setIdleConsumerLimit(final @Named(CPREFIX + ".idleConsumerLimit:-1}") int idleConsumerLimit) {
    this.idleConsumerLimit = idleConsumerLimit;
    log.debug("Idle consumer limit: {}", idleConsumerLimit);
  }

  private int idleTaskExecutionLimit = 1;

  @Inject
  public void setIdleTaskExecutionLimit(final @Named(CPREFIX + ".idleTaskExecutionLimit:-1}") int idleTaskExecutionLimit) {
    this.idleTaskExecutionLimit = idleTaskExecutionLimit;
    log.debug("Idle task execution limit: {}", idleTaskExecutionLimit);
  }

  private int maxMessagesPerTask = -1;

  @Inject
  public void setMaxMessagesPerTask(final @Named(CPREFIX + ".maxMessagesPerTask:--1}") int maxMessagesPerTask) {
    this.maxMessagesPerTask = maxMessagesPerTask;
    log.debug("Max messages per task: {}", maxMessagesPerTask);
  }

  /**
   * Each call builds a fresh configuration, pool and capturing factory, so two components never
   * share connections.
   */
  public JmsComponent create() {
    JmsConfiguration config = new JmsConfiguration();
    config.setConsumerType(ConsumerType.Default);
    config.setTransacted(false);
    config.setPreserveMessageQos(true);
    config.setAcknowledgementMode(Session.AUTO_ACKNOWLEDGE);
    // Messages are carried as bytes, with auto acknowledge and no transaction.
    config.setJmsMessageType(JmsMessageType.Bytes);

    // configure pooled connection factory
    PooledConnectionFactory pooledConnectionFactory = new PooledConnectionFactory();
    pooledConnectionFactory.setMaxConnections(maxConnections);
    pooledConnectionFactory.setMaximumActive(maxSessions);
    pooledConnectionFactory.setIdleTimeout(idleConnectionTimeout.toMillisI());
    
    // Sits between the pool and the local factory, so every physical connection the pool opens is
    // recorded for suspend and resume.
    CapturingConnectionFactory capturingConnectionFactory = new CapturingConnectionFactory(
        messaging.getLocalConnectionFactory());
    pooledConnectionFactory.setConnectionFactory(capturingConnectionFactory);
    config.setConnectionFactory(pooledConnectionFactory);

    // consumers
    config.setConcurrentConsumers(minConsumers);
    config.setMaxConcurrentConsumers(maxConsumers);
    config.setIdleConsumerLimit(idleConsumerLimit);
    config.setIdleTaskExecutionLimit(idleTaskExecutionLimit);
    config.setMaxMessagesPerTask(maxMessagesPerTask);

    JmsComponent component = new JmsComponent(config) {
      @NonNls
      private final Logger log = LocalJmsComponentFactory.this.log;

      @Override
      protected void doSuspend() throws Exception {
        log.debug("Suspending");

        // Connections are stopped before the consumers are suspended; a failure on one is logged
        // and the rest are still stopped.
        for (Connection connection : capturingConnectionFactory.getConnections()) {
          try {
            if (isConnectionStarted(connection)) {
              log.debug("Stopping connection: {}", connection);
              connection.stop();
            }
          }
          catch (Exception e) {
            log.warn("Failed to stop connection; ignoring", e);
          }
        }

        super.doSuspend();
      }

      @Override
      protected void doResume() throws Exception {
        log.debug("Resuming");

        // Runs in the reverse order of suspend: consumers resume first, then each captured
        // connection is started, with failures logged and skipped.
        super.doResume();

        for (Connection connection : capturingConnectionFactory.getConnections()) {
          try {
            log.debug("Resuming connection: {}", connection);
            connection.start();
          }
          catch (Exception e) {
            log.warn("Failed to start connection; ignoring", e);
          }
        }
      }
    };

    log.debug("Created local JMS Component: {}", component);
    return component;
  }

  /**
   * Only ActiveMQ connections report a started flag; any other type counts as started, so suspend
   * tries to stop it.
   */
  private static boolean isConnectionStarted(final Connection connection) {
    if (connection instanceof ActiveMQConnection) {
      return ((ActiveMQConnection) connection).isStarted();
    }
    return true;
  }
}
