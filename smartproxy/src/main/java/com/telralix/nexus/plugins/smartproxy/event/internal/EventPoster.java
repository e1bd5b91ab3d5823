package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.EventHandler;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy;
import com.telralix.nexus.plugins.smartproxy.internal.ExtEventBus;
import com.telralix.nexus.plugins.smartproxy.internal.LocalNodeAccess;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang.time.StopWatch;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.eventbus.internal.guava.DeadEvent;
import org.sonatype.sisu.goodies.eventbus.internal.guava.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Posts events to the local event-bus; also usable as a Camel processor.
 */
@Named
@Singleton
public class EventPoster
    extends ComponentSupport
    implements Processor
{
  /**
   * Private bus: only the dead-event logger and the handlers registered here receive posted
   * events.
   */
  private final EventBus events = new ExtEventBus();

  private final LocalNodeAccess localNode;

  @Inject
  public EventPoster(final LocalNodeAccess localNode, final List<EventHandler> handlers) {
    this.localNode = checkNotNull(localNode);

    checkNotNull(handlers);

    // Register a listener for dead events, in case we have issues w/ delivering events
    events.register(new DeadEventLogger());

    // Register incoming event handlers
    for (EventHandler handler : handlers) {
      log.debug("Register handler: {}", handler);
      events.register(handler);
    }
  }

  public void post(final EventMessage<?> event) {
    checkNotNull(event);

    if (log.isTraceEnabled()) {
      log.trace("Posting event: {}", EventHelper.describe(event));
    }

    String nodeId = localNode.getId();
    // Must run before the local node is added below. Checked afterwards, it would match every
    // event and drop them all.
    if (EventHelper.detectCycle(nodeId, event)) {
      boolean verbose = log.isDebugEnabled();
      // Cycled events are dropped without delivery. The full event text is logged only when debug
      // is enabled.
      log.warn("Detected event cycle; ignoring event: {}", EventHelper.describe(event, verbose));
      return;
    }

    // Track the event's path to detect routing cycles
    event.getReceivedByList().add(new ReceivedBy().setNodeId(nodeId));

    // Timing is only done when trace is on. The log after posting uses the same trace check.
    StopWatch watch = null;
    if (log.isTraceEnabled()) {
      watch = new StopWatch();
      watch.start();
    }
    
    // Send event to the local handlers
    events.post(event);

    if (log.isTraceEnabled()) {
      log.trace("Handled {} in {}", event.getClass().getSimpleName(), watch);
    }
  }

  public void process(final Exchange exchange) throws Exception {
    checkNotNull(exchange);

    // A null body fails checkNotNull in post.
    post(exchange.getIn().getBody(EventMessage.class));
  }

  /**
   * Used to detect when we publish events, but there are no subscribers.
   */
  public static class DeadEventLogger
      extends ComponentSupport
  {
    /**
     * AllowConcurrentEvents lets the bus call this handler from several threads at once without
     * synchronizing.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handle(final DeadEvent event) {
      log.warn("Failed to deliver event: {}", event);
    }
  }
}
