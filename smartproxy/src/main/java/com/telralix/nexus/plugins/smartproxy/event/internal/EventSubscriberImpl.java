/*
 * Subscribes local repositories to events from remote nodes, using a Camel context that this
 * instance starts when the subscription map reaches one entry and stops when the map is empty.
 * subscribe records a subscription by repository id and registers it with that repository's
 * connection monitor. When a connection is established, a target mapping is created and a
 * MessageConsumerAdapter feeds messages into "direct:consume". Routes then unmarshal each message
 * with the protocol's data format and hand it to the event poster, either directly or through a
 * local JMS queue. A terminated connection closes only the consumer, while cancel also drops the
 * mapping, the listener and the map entry.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.collect.Maps;
import com.telralix.nexus.plugins.smartproxy.event.EventSubscriber;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventProtocol;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventProtocolException;
import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import com.telralix.nexus.plugins.smartproxy.internal.RepositoryIdDestinationNameEncoder;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionEstablishedEvent;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionListener;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionMonitor;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionTerminatedEvent;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.CamelContextFactory;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.LocalJmsComponentFactory;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.MessageConsumerAdapter;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.RouteBuilderSupport;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.spi.DataFormat;
import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.lifecycle.LifecycleSupport;
import org.sonatype.sisu.goodies.lifecycle.Starter;
import org.sonatype.sisu.goodies.lifecycle.Stopper;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Camel-based {@link com.telralix.nexus.plugins.smartproxy.event.EventSubscriber} implementation.
 */
@Named
@Singleton
public class EventSubscriberImpl
    extends LifecycleSupport
    implements EventSubscriber
{
  /**
   * Prefix for configuration keys; setPhased appends to it to form the key
   * ${smartproxy.eventSubscriber.phased:-true}.
   */
  private static final
  @NonNls String CPREFIX = "${smartproxy.eventSubscriber";
  
  /**
   * First %s is the local node id and second the encoded remote repository id, so node "n1" and
   * encoded id "repo" give "Consumer.n1.VirtualTopic.nexus.event.repo".
   */
  private static final
  @NonNls String DESTINATION_FORMAT = "Consumer.%s.VirtualTopic.nexus.event.%s";

  /**
   * Every consumer sends its messages here; which routes follow depends on phased when the context
   * was built.
   */
  private static final
  @NonNls String DEFAULT_ENDPOINT = "direct:consume";

  private final EventProtocol protocol;

  private final ConnectionManager connectionManager;

  private final CamelContextFactory camelContextFactory;

  private final LocalJmsComponentFactory localJmsComponentFactory;

  private final RemoteEventTargetMapping eventTargetMapping;

  private final LocalNodeAccess localNode;

  private final EventPoster eventPoster;

  /**
   * Keyed by repository id and changed under this instance's lock; concurrent, so getSubscription
   * reads it without the lock. A second subscribe for the same id replaces the map entry.
   */
  private final Map<String,SubscriptionImpl> subscriptions = Maps.newConcurrentMap();

  private final RepositoryIdDestinationNameEncoder idEncoder = new RepositoryIdDestinationNameEncoder();

  /**
   * Built in doStart and nulled in doStop; doConnectionEstablished calls createProducerTemplate on
   * it, so connections must only be handled while started.
   */
  private CamelContext camel;

  /**
   * Set as a side effect of createCamelContext; suspend and resume skip it while it is null.
   */
  private JmsComponent localJmsComponent;

  @Inject
  public EventSubscriberImpl(final EventProtocol protocol,
                             final ConnectionManager connectionManager,
                             final CamelContextFactory camelContextFactory,
                             final LocalJmsComponentFactory localJmsComponentFactory,
                             final RemoteEventTargetMapping eventTargetMapping,
                             final LocalNodeAccess localNode,
                             final EventPoster eventPoster)
  {
    this.protocol = checkNotNull(protocol);
    this.connectionManager = checkNotNull(connectionManager);
    this.camelContextFactory = checkNotNull(camelContextFactory);
    this.localJmsComponentFactory = checkNotNull(localJmsComponentFactory);
    this.eventTargetMapping = checkNotNull(eventTargetMapping);
    this.localNode = checkNotNull(localNode);
    this.eventPoster = checkNotNull(eventPoster);
  }

  @Override
  protected synchronized void doStart() throws Exception {
    // A fresh context is built on every start because doStop discards the previous one.
    camel = createCamelContext();
    camel.start();
  }

  @Override
  protected synchronized void doStop() throws Exception {
    // Fields are cleared after stopping so that suspend and resume, which check for null, do
    // nothing while stopped.
    camel.stop();
    camel = null;
    localJmsComponent = null;
  }

  private String clientId() {
    // The local node id goes into every destination name, giving each node its own consumer name.
    return localNode.getId();
  }

  /**
   * Only read when createCamelContext builds the routes, so a change applies at the next start of
   * the context.
   */
  private boolean phased = true;

  @Inject
  public void setPhased(final @Named(CPREFIX + ".phased:-true}") boolean flag) {
    this.phased = flag;
    log.debug("Phased: {}", flag);
  }

  /**
   * Create and configure camel context.
   */
  private synchronized DefaultCamelContext createCamelContext() throws Exception {
    // Besides returning the context, this assigns localJmsComponent, which suspend and resume
    // later use.
    DefaultCamelContext camel = camelContextFactory.create();
    camel.setName("event-subscriber");

    // Configure local jms component
    localJmsComponent = localJmsComponentFactory.create();
    // Registering under "local-jms" is what lets the TASK endpoint URI resolve.
    camel.addComponent("local-jms", localJmsComponent);

    // Configure default event protocol
    final DataFormat format = protocol.createDataFormat();

    camel.addRoutes(new RouteBuilderSupport()
    {
      @NonNls
      private static final String POST = "direct:post";

      @NonNls
      private static final String QUEUE = "direct:queue";

      // Messages pass through the local JMS queue nexus.task in phased mode.
      @NonNls
      private static final String TASK = "local-jms:queue:nexus.task";

      @Override
      public void configure() throws Exception {
        // An EventProtocolException, such as a failed unmarshal, is marked handled with no
        // redelivery and only logged, so a bad message is dropped instead of failing back to the
        // consumer.
        onException(EventProtocolException.class)
            .handled(true)
            .maximumRedeliveries(0)
            .process(new ProtocolExceptionHandler());

        // Every event ends on this route: unmarshal with the protocol format, then hand to
        // eventPoster.
        from(POST)
            .routeId("post-event")
            .unmarshal(format)
            .process(eventPoster);

        // Phased chain is direct:consume, direct:queue, local-jms queue, direct:post; the other
        // branch goes straight from direct:consume to direct:post, running unmarshal and posting
        // synchronously in the sender's thread.
        if (phased) {
          log.debug("Using phased event processing");

          // Un-marshal and send across system boundary into the local system and process
          from(DEFAULT_ENDPOINT)
              .routeId("default")
              .to(QUEUE);

          from(QUEUE)
              .routeId("queue-event")
              .to(TASK);

          from(TASK)
              .routeId("deque-task")
              .to(POST);
        }
        else {
          log.debug("Using direct event processing");

          // Un-marshal and send across system boundary into the local system and process
          from(DEFAULT_ENDPOINT)
             .routeId("default")
             .to(POST);
        }
      }
    });

    return camel;
  }

  private class ProtocolExceptionHandler
      implements Processor
  {
    @Override
    public void process(final Exchange exchange) throws Exception {
      // Camel puts the caught exception in the EXCEPTION_CAUGHT property; checkState throws if the
      // handler runs without it.
      final EventProtocolException cause = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, EventProtocolException.class);
      checkState(cause != null, "Error handler missing caught exception property");
      assert cause != null;

      // If debug is enabled, emit the full stack
      if (log.isDebugEnabled()) {
        // The exception is passed as the last argument so the full stack is logged; otherwise only
        // its toString is.
        log.warn("Failed delivery for exchangeId: {}; ignoring", exchange.getExchangeId(), cause);
      }
      // Otherwise emit a warning minimally describing the failure
      else {
        log.warn("Failed delivery for exchangeId: {}; ignoring: {}", exchange.getExchangeId(), cause.toString());
      }
    }
  }

  /**
   * Per-repository state: monitor is set by subscribe, and mapping and consumer by an established
   * connection; every change to them goes through synchronized methods of the outer instance.
   */
  private class SubscriptionImpl
      implements Subscription,
                 ConnectionListener
  {
    private final int id;

    private final Configuration config;

    private ConnectionMonitor monitor;

    private MessageConsumerAdapter consumer;

    private RemoteEventTargetMapping.MappingEntry mapping;

    private SubscriptionImpl(final Configuration config) {
      this.config = checkNotNull(config);
      // Sequential id, used only in toString to tell subscriptions apart in logs.
      this.id = idSequence.incrementAndGet();
    }

    @Override
    public Configuration config() {
      return config;
    }

    /**
     * Cancels this subscription; failures are logged.
     */
    @Override
    public void cancel() {
      try {
        // Errors from unsubscribe are logged, not thrown, so cancel never fails to its caller.
        unsubscribe(this);
      }
      catch (Exception e) {
        log.error("Failed to cancel subscription", e);
      }
    }

    private String destinationName(final String remoteRepoId) {
      // Encode the repository id in such a way that we avoid virtual topic restrictions
      String encodedRepoId = idEncoder.encode(remoteRepoId);

      // The repository id is encoded first so the name fits virtual topic rules; the node id comes
      // from clientId.
      return String.format(DESTINATION_FORMAT, clientId(), encodedRepoId);
    }

    @Override
    public void onConnectionEstablished(final ConnectionEstablishedEvent event) throws Exception {
      // Delegates to synchronized outer methods so listener callbacks serialize with subscribe and
      // unsubscribe.
      doConnectionEstablished(this, event);
    }

    @Override
    public void onConnectionTerminated(final ConnectionTerminatedEvent event) throws Exception {
      doConnectionTerminated(this, event);
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + "{" +
          "id=" + id +
          ", config=" + config +
          '}';
    }
  }

  /**
   * Shared by all subscriptions of this instance; the first one gets id 1.
   */
  private final AtomicInteger idSequence = new AtomicInteger(0);

  //
  // Suspend/Resume
  //

  private boolean suspended;

  @Override
  public boolean isSuspended() {
    // Read without the lock; the flag reflects the last call even if suspending or resuming logged
    // a failure.
    return suspended;
  }

  @Override
  public synchronized void suspend() {
    log.debug("Suspending");

    // Local JMS is suspended before the context and resumed after it, in reverse order; each
    // step's failure is logged and the flag is still updated.
    if (localJmsComponent != null) {
      try {
        localJmsComponent.suspend();
      }
      catch (Exception e) {
        log.error("Failed to suspend", e);
      }
    }
    if (camel != null) {
      try {
        camel.suspend();
      }
      catch (Exception e) {
        log.error("Failed to suspend", e);
      }
    }

    suspended = true;
  }

  @Override
  public synchronized void resume() {
    log.debug("Resuming");

    if (camel != null) {
      try {
        camel.resume();
      }
      catch (Exception e) {
        log.error("Failed to resume", e);
      }
    }
    if (localJmsComponent != null) {
      try {
        localJmsComponent.resume();
      }
      catch (Exception e) {
        log.error("Failed to resume", e);
      }
    }
    
    suspended = false;
  }

  //
  // Subscription management
  //

  private void maybeStart() {
    // Called right after a put: the first subscription makes size 1 and starts the context; a
    // second id makes size 2, and replacing the same id leaves size 1 but already started, so
    // neither starts it again.
    if (subscriptions.size() == 1 && isStopped()) {
      Starter.start(this);
    }
  }

  private void maybeStop() {
    // Called after a removal; stops only once no subscription remains.
    if (subscriptions.isEmpty() && isStarted()) {
      Stopper.stop(this);
    }
  }

  @Override
  public synchronized Subscription subscribe(final Configuration config) throws Exception {
    checkNotNull(config);

    log.debug("Subscribe: {}", config);

    SubscriptionImpl subscription = new SubscriptionImpl(config);

    log.debug("Subscription: {}", subscription);

    subscriptions.put(config.getRepositoryId(), subscription);

    // Starting before the listener is attached ensures camel exists when an established-connection
    // callback arrives.
    maybeStart();

    subscription.monitor = connectionManager.getMonitor(config.getRepositoryId());
    subscription.monitor.addListener(subscription);

    return subscription;
  }

  /**
   * Creates the target mapping first, then a consumer that reads the remote repository's
   * destination and forwards each message to DEFAULT_ENDPOINT through a producer template.
   */
  private synchronized void doConnectionEstablished(final SubscriptionImpl subscription,
                                                    final ConnectionEstablishedEvent event)
      throws Exception
  {
    Configuration config = subscription.config();

    if (log.isDebugEnabled()) {
      log.debug("Starting subscription for {}@{} -> {}",
          event.getRemoteRepositoryId(), event.getRemoteNodeId(),
          config.getRepositoryId());
    }

    // Create new event target mapping, which allows delivery of events to effective repositories
    subscription.mapping = eventTargetMapping.map(
        event.getRemoteNodeId(), event.getRemoteRepositoryId(),
        config.getRepositoryId());

    // Create consumer for context destination
    subscription.consumer = new MessageConsumerAdapter(
        event.getConnection(),
        subscription.destinationName(event.getRemoteRepositoryId()),
        camel.createProducerTemplate(),
        DEFAULT_ENDPOINT
    );
  }

  @Override
  public Subscription getSubscription(final String repoId) {
    // Reads the concurrent map without the lock; an unknown id throws IllegalStateException.
    Subscription result = subscriptions.get(repoId);
    checkState(result != null, "Repository has no subscription: %s", repoId);
    return result;
  }

  private synchronized void unsubscribe(final SubscriptionImpl subscription) throws Exception {
    log.debug("Unsubscribe: {}", subscription);

    // Closes the consumer before removing the mapping and listener, so no message arrives after
    // its mapping is gone.
    doStopSubscription(subscription);

    if (subscription.mapping != null) {
      subscription.mapping.remove();
      subscription.mapping = null;
    }

    if (subscription.monitor != null) {
      subscription.monitor.removeListener(subscription);
      subscription.monitor = null;
    }

    // Two-argument remove deletes the entry only while it still maps to this subscription, so a
    // newer subscription for the same id stays.
    subscriptions.remove(subscription.config().getRepositoryId(), subscription);

    maybeStop();
  }

  private synchronized void doConnectionTerminated(final SubscriptionImpl subscription,
                                                   final ConnectionTerminatedEvent event) throws Exception
  {
    // Only the consumer is closed; mapping and monitor listener remain, so a later established
    // event creates a new consumer.
    doStopSubscription(subscription);
  }

  private synchronized void doStopSubscription(final SubscriptionImpl subscription) throws Exception {
    log.debug("Stopping subscription: {}", subscription);

    // Null check makes a repeated stop, from termination followed by cancel, a no-op.
    if (subscription.consumer != null) {
      subscription.consumer.close();
      subscription.consumer = null;
    }
  }
}
