/*
 * Publishes repository events from this node to per-repository JMS topics through an embedded
 * Camel route, and runs only while at least one repository is enabled. publish() drops events for
 * disabled repositories, stamps the local node id, records the event in the local feed and sends
 * it to a direct endpoint. On that route a processor picks the topic and sets priority, delivery
 * mode and expiry headers, then the body is marshalled with the protocol's data format and sent
 * through the local JMS component. enable() starts the lifecycle on the first enabled repository
 * and stops it after the last is disabled, publishing a status event unless suspended.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.telralix.nexus.plugins.smartproxy.event.EventPublisher;
import com.telralix.nexus.plugins.smartproxy.event.feed.EventFeedRecorder;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventProtocol;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemEventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PublishStatusEvent;
import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;
import com.telralix.nexus.plugins.smartproxy.internal.RepositoryIdDestinationNameEncoder;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.CamelContextFactory;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.LocalJmsComponentFactory;
import com.telralix.nexus.plugins.smartproxy.internal.connection.camel.RouteBuilderSupport;
import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.DestinationType;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingSystem;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.jms.DeliveryMode;
import javax.jms.Destination;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.spi.DataFormat;
import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.Time;
import org.sonatype.sisu.goodies.lifecycle.LifecycleSupport;
import org.sonatype.sisu.goodies.lifecycle.Starter;
import org.sonatype.sisu.goodies.lifecycle.Stopper;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Default {@link EventPublisher} implementation.
 */
@Named
@Singleton
public class EventPublisherImpl
    extends LifecycleSupport
    implements EventPublisher
{
  /**
   * Placeholder prefix that the setters complete with key and fallback, e.g. CPREFIX +
   * ".persistence:-true}" gives "${smartproxy.eventPublisher.persistence:-true}", where the text
   * after ":-" is used when the property is unset.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.eventPublisher";

  /**
   * The %s is filled with the encoded repository id, so each repository gets its own topic under
   * "VirtualTopic.nexus.event.".
   */
  @NonNls
  private static final String DESTINATION_FORMAT = "VirtualTopic.nexus.event.%s";

  /**
   * In-memory entry point of the publish route: publish() sends here and the route consumes from
   * here.
   */
  @NonNls
  private static final String DEFAULT_ENDPOINT = "direct:publish";

  private final LocalJmsComponentFactory localJmsComponentFactory;

  private final EventProtocol protocol;

  private final MessagingSystem messaging;

  private final LocalNodeAccess localNode;

  private final CamelContextFactory camelContextFactory;

  private final EventFeedRecorder eventFeedRecorder;

  /**
   * Repository ids currently allowed to publish; copy-on-write so isEnabled() and publish() can
   * read it without taking the lock that enable() holds.
   */
  private final CopyOnWriteArraySet<String> enabled;

  private final RepositoryIdDestinationNameEncoder idEncoder;

  /**
   * camel, producer and defaultEndpoint are set in doStart() and nulled in doStop(), so they are
   * non-null only while started.
   */
  private CamelContext camel;

  private ProducerTemplate producer;

  private Endpoint defaultEndpoint;

  /**
   * When false, every message is sent non-persistent regardless of its event type.
   */
  private boolean persistence;

  private Time defaultTtl;

  private Time transientTtl;

  private boolean payloadAdvisoryEnabled;

  /**
   * Set by suspend() and cleared by resume(); while true, enable() changes the set without
   * publishing a status event.
   */
  private boolean suspended;

  @Inject
  public EventPublisherImpl(final EventProtocol protocol,
                            final MessagingSystem messaging,
                            final LocalNodeAccess localNode,
                            final CamelContextFactory camelContextFactory,
                            final LocalJmsComponentFactory localJmsComponentFactory,
                            final EventFeedRecorder eventFeedRecorder)
  {
    // These defaults match the @Named fallbacks of the setters below, so the fields hold usable
    // values even before setter injection runs.
    this.enabled = new CopyOnWriteArraySet<>();
    this.idEncoder = new RepositoryIdDestinationNameEncoder();
    this.persistence = true;
    this.defaultTtl = Time.minutes(60);
    this.transientTtl = Time.minutes(1);
    this.protocol = checkNotNull(protocol);
    this.messaging = checkNotNull(messaging);
    this.localNode = checkNotNull(localNode);
    this.camelContextFactory = checkNotNull(camelContextFactory);
    this.localJmsComponentFactory = checkNotNull(localJmsComponentFactory);
    this.eventFeedRecorder = checkNotNull(eventFeedRecorder);
  }

  @Override
  protected void doStart() throws Exception {
    camel = createCamelContext();
    camel.start();

    producer = camel.createProducerTemplate();
    defaultEndpoint = camel.getEndpoint(DEFAULT_ENDPOINT);
  }

  private DefaultCamelContext createCamelContext() throws Exception {
    DefaultCamelContext camel = camelContextFactory.create();
    camel.setName("event-publisher");

    // add components
    camel.addComponent("local-jms", localJmsComponentFactory.create());

    // publish logic
    final DataFormat format = protocol.createDataFormat();
    camel.addRoutes(new RouteBuilderSupport()
    {
      @Override
      public void configure() throws Exception {
        // The processor must run before marshal because every step reads the body as an
        // EventMessage; after marshal the body is the wire format, and the topic in the URI is
        // replaced by the CamelJmsDestination header.
        from(DEFAULT_ENDPOINT)
            .routeId("publish-event")
            .process(new MessageProcessor())
            .marshal(format)
            .to("local-jms:topic:ignored") // ignored as dynamically set in message processor
        ;
      }
    });

    return camel;
  }

  @Inject
  public void setPersistence(final @Named(CPREFIX + ".persistence:-true}") boolean persistence) {
    this.persistence = persistence;
    log.debug("Persistence: {}", persistence);
  }

  @Inject
  public void setDefaultTtl(final @Named(CPREFIX + ".defaultTtl:-60m}") Time defaultTtl) {
    this.defaultTtl = checkNotNull(defaultTtl);
    log.debug("Default TTL: {}", defaultTtl);
  }

  @Inject
  public void setTransientTtl(final @Named(CPREFIX + ".transientTtl:-1m}") Time transientTtl) {
    this.transientTtl = transientTtl;
    log.debug("Transient TTL: {}", transientTtl);
  }

  @Inject
  public void setPayloadAdvisoryEnabled(final @Named(CPREFIX + ".payloadAdvisoryEnabled:-false}") boolean payloadAdvisoryEnabled) {
    this.payloadAdvisoryEnabled = payloadAdvisoryEnabled;
    log.debug("Payload advisory enabled: {}", payloadAdvisoryEnabled);
  }

  @Override
  protected void doStop() throws Exception {
    // The producer is stopped before its context; both references are cleared so a later doStart()
    // builds fresh ones.
    producer.stop();
    producer = null;
    defaultEndpoint = null;

    camel.stop();
    camel = null;
  }

  @Override
  public synchronized void enable(final String repoId, final boolean enabled) {
    checkNotNull(repoId);
    log.debug("{}: {}", enabled ? "Enable" : "Disable", repoId);

    if (enabled) {
      this.enabled.add(repoId);
      maybeStart();
    }

    // if we are not suspended then immediately publish change
    if (!suspended) {
      publishStatus(repoId, enabled);
    }

    if (!enabled) {
      this.enabled.remove(repoId);
      maybeStop();
    }
  }

  @Override
  public synchronized void suspend() {
    log.debug("Suspending");
    // camel is null when no repository is enabled; the flag is still set so enable() respects it
    // later.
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
    suspended = false;
  }

  private void maybeStart() {
    // Size 1 means the repository just added is the first; a repeated enable of the same id leaves
    // the size unchanged and the isStopped() check prevents a second start.
    if (enabled.size() == 1 && isStopped()) {
      Starter.start(this);
    }
  }

  private void maybeStop() {
    // Stops only once the last repository has been removed.
    if (enabled.isEmpty() && isStarted()) {
      Stopper.stop(this);
    }
  }

  @Override
  public boolean isEnabled(final String repoId) {
    checkNotNull(repoId);
    return enabled.contains(repoId);
  }

  @Override
  public void publish(final EventMessage<?> event) throws Exception {
    checkNotNull(event);

    // Events for disabled repositories are only logged and dropped, not rejected with an
    // exception.
    ensureStarted();

    // don't publish for disabled repositories
    if (!isEnabled(event.getRepoId())) {
      log.warn("Ignoring event: {}", event);
      return;
    }

    // Set nodeId on event being published
    String nodeId = localNode.getId();
    // The node id is stamped before cycle detection and recording, so both the feed and
    // subscribers see the originating node. A detected cycle is only logged; the event is still
    // published.
    event.setNodeId(nodeId);

    // Detect potential event cycles
    if (EventHelper.detectCycle(nodeId, event)) {
      log.debug("Detected potential event cycle: {}", EventHelper.describe(event, true));
    }

    if (log.isTraceEnabled()) {
      log.trace("Publishing event: {}", EventHelper.describe(event));
    }

    // Record the event to the local feed for this node
    eventFeedRecorder.record(event.getRepoId(), event);

    // send to publish route
    producer.sendBody(defaultEndpoint, event);
  }

  /**
   * Exceptions are logged and swallowed so enable() still goes on to update the set and the
   * lifecycle.
   */
  private void publishStatus(final String repoId, final boolean enabled) {
    try {
      PublishStatusEvent event = new PublishStatusEvent();
      event.setRepoId(repoId);
      event.setEnabled(enabled);
      publish(event);
    }
    catch (Exception e) {
      log.warn("Failed to publish status event", e);
    }
  }

  private class MessageProcessor
      implements Processor
  {
    /**
     * Maps repository id to topic, created on first lookup by createDestination(); soft values let
     * the JVM drop entries under memory pressure, after which they are recreated on the next get.
     */
    private final LoadingCache<String, Destination> destinationCache = CacheBuilder.newBuilder()
        .concurrencyLevel(4)
        .softValues()
        .build(new CacheLoader<String, Destination>()
        {
          @Override
          public Destination load(final String key) throws Exception {
            return createDestination(key);
          }
        });

    @Override
    public void process(final Exchange exchange) throws Exception {
      checkNotNull(exchange);
      selectDestination(exchange);
      applyQoS(exchange);
      payloadAdvisory(exchange);
      logPublish(exchange);
    }

    private void selectDestination(final Exchange exchange) throws Exception {
      Message message = exchange.getIn();
      EventMessage event = message.getBody(EventMessage.class);

      Destination destination = getDestination(event.getRepoId());
      log.trace("Selected destination: {}", destination);
      // This header overrides the placeholder topic in the route's to() URI.
      message.setHeader("CamelJmsDestination", destination);
    }

    private Destination getDestination(final String repoId) throws Exception {
      // Guava wraps a checked exception thrown by the loader in an ExecutionException.
      Destination destination = destinationCache.get(repoId);
      checkNotNull(destination);
      return destination;
    }

    private Destination createDestination(final String repoId) throws Exception {
      String name = String.format(DESTINATION_FORMAT, idEncoder.encode(repoId));
      Destination destination = messaging.getDestination(DestinationType.TOPIC, name);
      log.debug("Created destination mapping for {} -> {}", repoId, destination);
      return destination;
    }

    private void applyQoS(final Exchange exchange) throws Exception {
      Message message = exchange.getIn();
      EventMessage event = message.getBody(EventMessage.class);

      // Worked values: a status event gets priority 5, non-persistent delivery and transientTtl
      // (1m by default); any other type keeps JMS default priority 4, persistent delivery unless
      // persistence is off, and defaultTtl (60m by default).
      int priority = javax.jms.Message.DEFAULT_PRIORITY;
      int deliveryMode = DeliveryMode.PERSISTENT; // default to reliable
      Time ttl = defaultTtl;

      switch (event.type()) {
        case PUBLISH_STATUS_EVENT:
          priority = 5; // higher than default
          deliveryMode = DeliveryMode.NON_PERSISTENT; // don't bother with reliable
          ttl = transientTtl;
          break;
      }

      message.setHeader("JMSPriority", priority);

      // provide ability to globally disable persistence via configuration
      if (!persistence) {
        deliveryMode = DeliveryMode.NON_PERSISTENT;
      }
      message.setHeader("JMSDeliveryMode", deliveryMode);

      // JMSExpiration is an absolute epoch time in milliseconds, e.g. now + 3,600,000 for the
      // default 60 minute TTL.
      long exp = System.currentTimeMillis() + ttl.toMillis();
      if (log.isTraceEnabled()) {
        log.trace("Message expires after: {} (> {})", ttl, new Date(exp));
      }
      message.setHeader("JMSExpiration", exp);
    }

    @NonNls
    private static final String PAYLOAD_ADVISORY_TYPE = "payloadAdvisory_type";

    @NonNls
    private static final String PAYLOAD_ADVISORY_CONTENT = "payloadAdvisory_content";

    /**
     * Off by default; when on, copies the event's class and toString() into headers so they can be
     * read without unmarshalling the body.
     */
    private void payloadAdvisory(final Exchange exchange) {
      if (!payloadAdvisoryEnabled) {
        return;
      }

      Message message = exchange.getIn();
      EventMessage event = message.getBody(EventMessage.class);
      message.setHeader(PAYLOAD_ADVISORY_TYPE, event.getClass().toString());
      message.setHeader(PAYLOAD_ADVISORY_CONTENT, event.toString());
    }

    private void logPublish(final Exchange exchange) {
      if (!log.isDebugEnabled()) {
        return;
      }
      Message message = exchange.getIn();
      EventMessage event = message.getBody(EventMessage.class);
      // Item events also log their path; every other event logs only type and repository.
      if (event instanceof ItemEventMessage) {
        String path = ((ItemEventMessage) event).getPath();
        log.debug("Publishing {} [{}]: {}", event.getClass().getSimpleName(), event.getRepoId(), path);
      }
      else {
        log.debug("Publishing {} [{}]", event.getClass().getSimpleName(), event.getRepoId());
      }
    }
  }
}
