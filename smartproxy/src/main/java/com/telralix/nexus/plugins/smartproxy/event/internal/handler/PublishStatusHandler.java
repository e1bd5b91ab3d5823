/*
 * Reacts to publish-status messages: when one reports publishing turned off, handle() does not
 * disconnect anything itself but posts a DisconnectMonitorEvent on the event multicaster. The
 * nested inspector accepts only that event type and calls its perform(), which calls back into the
 * sending handler's private disconnect(). The monitor shutdown therefore happens when the
 * inspector runs, not inside handle().
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PublishStatusEvent;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionMonitor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.events.AsynchronousEventInspector;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.plexus.appevents.AbstractEvent;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Publish status event handler.
 *
 */
@Named
@Singleton
public class PublishStatusHandler
    extends ItemHandlerSupport<PublishStatusEvent>
{
  /**
   * Used in disconnect() to find each repository's connection monitor by repository id.
   */
  private final ConnectionManager connectionManager;

  @Inject
  public PublishStatusHandler(final ConnectionManager connectionManager) {
    this.connectionManager = Preconditions.checkNotNull(connectionManager);
  }

  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void handle(final PublishStatusEvent event) throws Exception {
    // A null event fails fast here; an event with enabled=true is only logged and causes no
    // further action.
    Preconditions.checkNotNull(event);

    // The guard skips calling the three getters and building the varargs array when debug logging
    // is off.
    if (log.isDebugEnabled()) {
      log.debug("Publish status [{}@{}]: enabled={}", event.getRepoId(), event.getNodeId(), event.getEnabled());
    }

    // if publish is off, disconnect the monitor for the given repository
    if (!event.getEnabled()) {
      // the disconnect itself is performed by an asynchronous event inspector
      getEventMulticaster().notifyEventListeners(new DisconnectMonitorEvent(this, event));
    }
  }

  //
  // Async disconnect
  //

  /**
   * Disconnect monitor event bus type.
   */
  public static class DisconnectMonitorEvent
      extends AbstractEvent<PublishStatusHandler>
  {
    /**
     * The publish status message that triggered the disconnect, kept so disconnect() can select
     * the same repositories.
     */
    private final PublishStatusEvent source;

    public DisconnectMonitorEvent(final PublishStatusHandler component, final PublishStatusEvent source) {
      super(component);
      this.source = source;
    }

    /**
     * getEventSender() yields the handler given to the constructor, typed as PublishStatusHandler,
     * so this reaches its private disconnect().
     */
    public void perform() {
      getEventSender().disconnect(source);
    }
  }

  /**
   * Disconnects the connection monitor of every proxy repository that selectRepositories() picks
   * for the event.
   */
  private void disconnect(final PublishStatusEvent event) {
    for (ProxyRepository repo : selectRepositories(event)) {
      ConnectionMonitor monitor = connectionManager.getMonitor(repo.getId());
      monitor.disconnect();
    }
  }

  /**
   * Disconnect monitor event inspector.
   */
  @Named
  @Singleton
  public static class DisconnectMonitorEventInspector
      extends ComponentSupport
      implements EventInspector, AsynchronousEventInspector
  {
    /**
     * Only DisconnectMonitorEvent instances are accepted, so inspect() can cast without checking.
     */
    public boolean accepts(final Event<?> event) {
      return (event instanceof DisconnectMonitorEvent);
    }

    public void inspect(final Event<?> event) {
      ((DisconnectMonitorEvent)event).perform();
    }
  }
}
