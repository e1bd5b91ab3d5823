/*
 * Shared base for the smart-proxy event handlers: collaborators arrive by setter injection, each
 * settable only once and checked on every read, and subclasses combine the protected helpers into
 * per-event steps. Each cache, metadata, delete or fetch helper builds a ResourceStoreRequest for
 * the event's path and puts the triggering message into its request context before calling the
 * repository. Preemptive fetches do not run on the calling thread: maybeFetch publishes a
 * PreemptiveFetchItemEvent through the application multicaster, and the nested asynchronous
 * inspector picks it up and calls back into the sending handler's doFetchItem.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal.handler;

import com.telralix.nexus.plugins.smartproxy.event.EventHandler;
import com.telralix.nexus.plugins.smartproxy.event.EventSubscriber;
import com.telralix.nexus.plugins.smartproxy.event.feed.EventFeedRecorder;
import com.telralix.nexus.plugins.smartproxy.event.internal.RemoteEventTargetMapping;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemEventMessage;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.events.AsynchronousEventInspector;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.maven.routing.Manager;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.plexus.appevents.AbstractEvent;
import org.sonatype.plexus.appevents.ApplicationEventMulticaster;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Support for {@link EventHandler} implementations.
 */
public abstract class ItemHandlerSupport<E extends EventMessage<E>>
    extends ComponentSupport
    implements EventHandler<E>
{
  /**
   * Set once through setEventSubscriber; reading it before injection fails with
   * IllegalStateException from checkState.
   */
  private EventSubscriber eventSubscriber;

  protected EventSubscriber getEventSubscriber() {
    checkState(eventSubscriber != null);
    return eventSubscriber;
  }

  @Inject
  public void setEventSubscriber(final EventSubscriber eventSubscriber) {
    // Rejects a second injection, so the collaborator can't be replaced once set; all four setters
    // here keep the same once-only rule and reject null.
    checkState(this.eventSubscriber == null);
    this.eventSubscriber = checkNotNull(eventSubscriber);
  }

  /**
   * Decides which local proxy repositories an incoming message applies to; only selectRepositories
   * reads it.
   */
  private RemoteEventTargetMapping eventTargetMapping;

  protected RemoteEventTargetMapping getEventTargetMapping() {
    checkState(eventTargetMapping != null);
    return eventTargetMapping;
  }

  @Inject
  public void setEventTargetMapping(final RemoteEventTargetMapping eventTargetMapping) {
    checkState(this.eventTargetMapping == null);
    this.eventTargetMapping = checkNotNull(eventTargetMapping);
  }

  private ApplicationEventMulticaster eventMulticaster;

  @Inject
  public void setEventMulticaster(final ApplicationEventMulticaster eventMulticaster) {
    checkState(this.eventMulticaster == null);
    this.eventMulticaster = checkNotNull(eventMulticaster);
  }

  protected ApplicationEventMulticaster getEventMulticaster() {
    checkState(eventMulticaster != null);
    return eventMulticaster;
  }

  /**
   * Receives each handled message together with the id of the repository it was applied to.
   */
  private EventFeedRecorder eventFeedRecorder;

  protected EventFeedRecorder getEventFeedRecorder() {
    checkState(eventFeedRecorder != null);
    return eventFeedRecorder;
  }

  @Inject
  public void setEventFeedRecorder(final EventFeedRecorder eventFeedRecorder) {
    checkState(this.eventFeedRecorder == null);
    this.eventFeedRecorder = checkNotNull(eventFeedRecorder);
  }

  /**
   * Logs at debug only. Callers that build the message by string concatenation add their own debug
   * guard, so the string isn't built needlessly.
   */
  protected void logHandle(@NonNls final String message, final ItemEventMessage event) {
    if (log.isDebugEnabled()) {
      log.debug("{} [{}@{}]: {}", message, event.getRepoId(), event.getNodeId(), event.getPath());
    }
  }

  /**
   * The result may be empty, in which case the handlers' per-repository loops run zero times.
   */
  protected Collection<ProxyRepository> selectRepositories(final EventMessage event) {
    return getEventTargetMapping().select(event);
  }

  /**
   * Looks up the subscription by repository id; maybeDelete and maybeFetch read its configuration
   * to decide whether to act at all.
   */
  protected EventSubscriber.Subscription subscriptionFor(final ProxyRepository repo) {
    return getEventSubscriber().getSubscription(repo.getId());
  }

  protected void recordEventFeed(final ProxyRepository repository, final EventMessage event) {
    getEventFeedRecorder().record(repository.getId(), event);
  }

  protected void expireProxyCaches(final ProxyRepository repository, final ItemEventMessage event) {
    ResourceStoreRequest request = new ResourceStoreRequest(event.getPath());
    attachContext(request.getRequestContext(), event);
    repository.expireProxyCaches(request);
  }

  protected void expireNotFoundCaches(final ProxyRepository repository, final ItemEventMessage event) {
    ResourceStoreRequest request = new ResourceStoreRequest(event.getPath());
    attachContext(request.getRequestContext(), event);
    repository.expireNotFoundCaches(request);
  }

  protected void expireMetaData(final ProxyRepository repository, final ItemEventMessage event) {
    ResourceStoreRequest request = new ResourceStoreRequest(event.getPath());
    attachContext(request.getRequestContext(), event);
    // Metadata expiry goes through the repository's metadata manager rather than through the
    // repository itself.
    repository.getRepositoryMetadataManager().expireMetadataCaches(request);
  }

  /**
   * Does nothing unless this repository's subscription has delete enabled. An item already absent
   * locally is logged at trace and ignored, while any other failure propagates to the handler.
   */
  protected void maybeDelete(final ProxyRepository repository, final ItemEventMessage event) throws Exception {
    EventSubscriber.Configuration cfg = subscriptionFor(repository).config();
    if (cfg.isDelete()) {
      ResourceStoreRequest request = new ResourceStoreRequest(event.getPath());
      attachContext(request.getRequestContext(), event);

      try {
        repository.deleteItem(false, request);
      }
      catch (ItemNotFoundException e) {
        // ignore
        log.trace("Item not found: {}; ignoring delete", event.getPath());
      }
    }
  }

  /**
   * Lets ItemNotFoundException and every other failure reach the caller; doFetchItem is the
   * wrapper that absorbs and logs them.
   */
  protected StorageItem fetchItem(final ProxyRepository repository, final ItemEventMessage event) throws Exception {
    String path = event.getPath();

    if (log.isDebugEnabled()) {
      log.debug("Fetching remote item: {}, path: {}", repository.getId(), path);
    }

    ResourceStoreRequest request = new ResourceStoreRequest(path);

    // we want to fetch from remote
    request.setRequestRemoteOnly(true);
    request.getRequestContext().put(Manager.ROUTING_REQUEST_NFS_FLAG_KEY, Boolean.TRUE);
    attachContext(request.getRequestContext(), event);

    StorageItem item = repository.retrieveItem(false, request);
    log.debug("Fetched item: {}", item);
    return item;
  }

  /**
   * Overwrites any message already stored under CONTEXT_EVENT_MESSAGE_KEY, logging a warning when
   * it does, so the stored message is always the one passed in.
   */
  private void attachContext(final Map<String, Object> context, final EventMessage event) {
    if (context.containsKey(EventMessage.CONTEXT_EVENT_MESSAGE_KEY)) {
      log.warn("Replacing context");
    }
    context.put(EventMessage.CONTEXT_EVENT_MESSAGE_KEY, event);
  }

  /**
   * Runs on the asynchronous inspector's thread and swallows every exception. A missing remote
   * item is logged at debug, anything else at warn, with the stack trace only when trace logging
   * is on.
   */
  private void doFetchItem(final ProxyRepository repository, final ItemEventMessage event) {
    try {
      fetchItem(repository, event);
    }
    catch (ItemNotFoundException e) {
      // ignore?
      log.debug("Fetch failed: " + e);
    }
    catch (Exception e) {
      if (log.isTraceEnabled()) {
        log.warn("Fetch failed", e);
      }
      else {
        log.warn("Fetch failed: " + e);
      }
    }
  }

  /**
   * Only queues the fetch and returns before it runs, so the handler sees neither its result nor
   * its failure.
   */
  protected void maybeFetch(final ProxyRepository repository, final ItemEventMessage event) {
    EventSubscriber.Configuration cfg = subscriptionFor(repository).config();
    if (cfg.isPreemptiveFetch()) {
      // NOTE: Have to push fetch off into a new thread, this is to ensure that the event bus is not blocked while
      // NOTE: we make a request to a remote node
      getEventMulticaster().notifyEventListeners(new PreemptiveFetchItemEvent(this, repository, event));
    }
  }

  /**
   * Carries the repository and the triggering message from maybeFetch to the inspector. The
   * sending handler is the event's source, which perform uses to reach the private doFetchItem.
   */
  public static class PreemptiveFetchItemEvent
      extends AbstractEvent<ItemHandlerSupport>
  {
    private final ProxyRepository repository;

    private final ItemEventMessage source;

    public PreemptiveFetchItemEvent(final ItemHandlerSupport component,
                                    final ProxyRepository repository,
                                    final ItemEventMessage source)
    {
      super(component);
      this.repository = repository;
      this.source = source;
    }

    public void perform() {
      getEventSender().doFetchItem(repository, source);
    }
  }

  @Named
  @Singleton
  public static class PreemptiveFetchItemEventInspector
      extends ComponentSupport
      implements EventInspector, AsynchronousEventInspector
  {
    /**
     * Accepts only PreemptiveFetchItemEvent, so the cast in inspect can't fail for events this
     * inspector accepts.
     */
    @Override
    public boolean accepts(final Event<?> event) {
      return event instanceof PreemptiveFetchItemEvent;
    }

    @Override
    public void inspect(final Event<?> event) {
      ((PreemptiveFetchItemEvent) event).perform();
    }
  }
}
