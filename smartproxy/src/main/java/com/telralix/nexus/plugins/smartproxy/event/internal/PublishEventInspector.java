/*
 * Turns repository events into event messages and hands them to the EventPublisher. inspect picks
 * a handler by event class. The item, batch and cache handlers first apply the ignore flags, then
 * work out recipient repository ids by walking from the repository up through every group that
 * contains it, and send one message per recipient. Every publish first copies the received-by list
 * from any earlier EventMessage found in the source event's context. The publisher is fetched from
 * its provider on first use and then kept in a field that all handlers share.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.collect.Sets;
import com.telralix.nexus.plugins.smartproxy.event.EventPublisher;
import com.telralix.nexus.plugins.smartproxy.event.protocol.CacheExpiredEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.CacheExpiredEvent.ExpireType;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemCreatedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemDeletedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemUpdatedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PrefixFilePublishedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PrefixFileUnpublishedEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.commons.lang.time.StopWatch;
import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.RepositoryEventExpireNotFoundCaches;
import org.sonatype.nexus.proxy.events.RepositoryEventExpireProxyCaches;
import org.sonatype.nexus.proxy.events.RepositoryGroupMembersChangedEvent;
import org.sonatype.nexus.proxy.events.RepositoryGroupMembersChangedEvent.MemberChange;
import org.sonatype.nexus.proxy.events.RepositoryItemBatchEventAdded;
import org.sonatype.nexus.proxy.events.RepositoryItemBatchEventRemoved;
import org.sonatype.nexus.proxy.events.RepositoryItemEvent;
import org.sonatype.nexus.proxy.events.RepositoryItemEventCacheCreate;
import org.sonatype.nexus.proxy.events.RepositoryItemEventCacheUpdate;
import org.sonatype.nexus.proxy.events.RepositoryItemEventDeleteRoot;
import org.sonatype.nexus.proxy.events.RepositoryItemEventStoreCreate;
import org.sonatype.nexus.proxy.events.RepositoryItemEventStoreUpdate;
import org.sonatype.nexus.proxy.maven.routing.events.PrefixFilePublishedRepositoryEvent;
import org.sonatype.nexus.proxy.maven.routing.events.PrefixFileUnpublishedRepositoryEvent;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.GroupRepository;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.plexus.appevents.Event;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.TestAccessible;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Publishes Nexus events to {@link EventPublisher}.
 *
 * Note: {@link #accepts(Event)} is *not* synchronized.
 */
@Named
@Singleton
public class PublishEventInspector 
    extends ComponentSupport
    implements EventInspector
{

    /**
     * Start of a placeholder key. Each setter appends a flag name and ":-true}", so the full key
     * for the group flag reads ${smartproxy.publishEventInspector.ignoreGroupItemEvents:-true}.
     */
    @NonNls
    private static final String CPREFIX ="${smartproxy.publishEventInspector";

    @NonNls
    private static final String INDEX_ITEM_PREFIX = "/.index";

    /**
     * Used together with the bare prefix so that a path matches only as the item itself or as
     * something beneath it. "/.indexer" matches neither "/.index" nor "/.index/" and is kept.
     */
    @NonNls
    private static final String INDEX_ITEM_SLASH_PREFIX = INDEX_ITEM_PREFIX + "/";

    @NonNls
    private static final String META_ITEM_PREFIX = "/.meta";

    @NonNls
    private static final String META_ITEM_SLASH_PREFIX = META_ITEM_PREFIX + "/";

    private final Provider<EventPublisher> publisherProvider;

    /**
     * Stays null until the first getPublisher call and is reused after that, so the publisher is
     * not needed while this component is being built.
     */
    private EventPublisher publisher;  // NOSONAR

    private final RepositoryRegistry repositoryRegistry;

    /**
     * These field defaults are the same as the defaults written into the injected placeholders,
     * and they apply until a setter runs.
     */
    private boolean ignoreGroupItemEvents = true;

    private boolean ignoreCacheEventsWhenNotAltered = true;

    private boolean ignoreMetaPathEvents = true;

    private boolean ignoreIndexPathEvents = true;

    @Inject
    public PublishEventInspector(final Provider<EventPublisher> publisherProvider,
                                 final RepositoryRegistry repositoryRegistry)
    {
        // Both dependencies are checked here, so a missing one fails at construction rather than
        // on the first event.
        this.publisherProvider = checkNotNull(publisherProvider);
        this.repositoryRegistry = checkNotNull(repositoryRegistry);
    }

    @Inject
    public void setIgnoreGroupItemEvents(final @Named(CPREFIX+".ignoreGroupItemEvents:-true}") boolean flag) {
        this.ignoreGroupItemEvents = flag;
        log.debug("Ignore group item events: {}", flag);
    }

    @Inject
    public void setIgnoreCacheEventsWhenNotAltered(final @Named(CPREFIX+".ignoreCacheEventsWhenNotAltered:-true}") boolean flag) {
        this.ignoreCacheEventsWhenNotAltered = flag;
        log.debug("Ignore cache events when not altered: {}", flag);
    }

    @Inject
    public void setIgnoreMetaPathEvents(final @Named(CPREFIX+".ignoreMetaPathEvents:-true}") boolean flag) {
        this.ignoreMetaPathEvents = flag;
        log.debug("Ignore {} path events: {}", META_ITEM_PREFIX, flag);
    }

    @Inject
    public void setIgnoreIndexPathEvents(final @Named(CPREFIX+".ignoreIndexPathEvents:-true}") boolean flag) {
        this.ignoreIndexPathEvents = flag;
        log.debug("Ignore {} path events: {}", INDEX_ITEM_PREFIX, flag);
    }

    /**
     * Lazy lookup through the provider. Every handler reaches the publisher only through this
     * method.
     */
    private EventPublisher getPublisher() {
        if (publisher == null) {
            publisher = publisherProvider.get();
        }
        return publisher;
    }

    @Override
    public boolean accepts(final Event<?> evt) {
        // Accepts every event. Filtering happens in inspect, which quietly does nothing for event
        // classes its chain does not list.
        return true;
    }

    @Override
    public void inspect(final Event<?> evt) {
        log.trace("Inspecting: {}", evt);

        // The stopwatch exists only when trace logging is on, and it is read only under the same
        // check further down.
        StopWatch stopWatch = null;
        if (log.isTraceEnabled()) {
            stopWatch = new StopWatch();
            stopWatch.start();
        }

        try {
            // The first matching instanceof wins, so an event class that fits two branches is
            // handled once, by the earlier one. Store and cache variants of the same action share
            // one handler.
            if (evt instanceof RepositoryItemEventStoreCreate ||
                    evt instanceof RepositoryItemEventCacheCreate) {
                maybeFireItemCreated(ItemEvent.create((RepositoryItemEvent)evt));
            }
            else if (evt instanceof RepositoryItemEventStoreUpdate ||
                    evt instanceof RepositoryItemEventCacheUpdate) {
                maybeFireItemUpdated(ItemEvent.create((RepositoryItemEvent) evt));
            }
            else if (evt instanceof RepositoryItemEventDeleteRoot) {
                maybeFireItemDeleted(ItemEvent.create((RepositoryItemEvent)evt));
            }
            else if (evt instanceof RepositoryEventExpireNotFoundCaches) {
                maybeFireNotFoundCacheCleared((RepositoryEventExpireNotFoundCaches)evt);
            }
            else if (evt instanceof RepositoryEventExpireProxyCaches) {
                maybeFireProxyCacheCleared((RepositoryEventExpireProxyCaches)evt);
            }
            else if (evt instanceof RepositoryGroupMembersChangedEvent) {
                maybeFireGroupMembersChanged((RepositoryGroupMembersChangedEvent)evt);
            }
            else if (evt instanceof RepositoryItemBatchEventAdded) {
                maybeFireItemBatchEventAdded((RepositoryItemBatchEventAdded)evt);
            }
            else if (evt instanceof RepositoryItemBatchEventRemoved) {
                maybeFireItemBatchEventRemoved((RepositoryItemBatchEventRemoved)evt);
            }
            else if (evt instanceof PrefixFilePublishedRepositoryEvent) {
                maybeFirePrefixFilePublished((PrefixFilePublishedRepositoryEvent)evt);
            }
            else if (evt instanceof PrefixFileUnpublishedRepositoryEvent) {
                maybeFirePrefixFileUnpublished((PrefixFileUnpublishedRepositoryEvent)evt);
            }

            if (log.isTraceEnabled()) {
                log.trace("Inspected {} in {}",  evt.getClass().getSimpleName(), stopWatch);
            }
        }
        catch (Exception e) {
            // Any Exception from a handler, including a failed publish, is logged here and does
            // not reach the caller of inspect. An Error, such as the one thrown for an unknown
            // member change, is not an Exception and still propagates.
            log.error("Failed to publish event: " + evt, e);
        }
    }

    //
    // Helpers
    //

    private boolean isGroup(final Repository repository) {
        // A repository counts as a group when its kind offers the GroupRepository facet.
        return repository.getRepositoryKind().isFacetAvailable(GroupRepository.class);
    }

    /**
     * Calculate set of recipients for given event.
     */
    private Set<String> recipients(final Repository repository, final Object evt) {
        // Insertion order is kept and duplicates are dropped. Take repository R in groups G1 and
        // G2, where both of those sit in G3, and all ids are enabled: the result is R, G1, G3, G2.
        // G3 is walked twice but stored once.
        Set<String> recipients = Sets.newLinkedHashSet();

        includeRecipients(repository, recipients);

        if (log.isTraceEnabled()) {
            log.trace("Calculated recipients for event: {}@{} -> {}",
                      evt.getClass().getSimpleName(), repository.getId(), recipients);
        }

        return recipients;
    }

    /**
     * Recursively fill {@code recipients} with {@link Repository#getId()} if {@link EventPublisher} is configured for
     * it using {@link EventPublisher#isEnabled(String)}.
     */
    private void includeRecipients(final Repository repository, final Set<String> recipients) {
        String id = repository.getId();
        // The repository's own id is added only when the publisher is enabled for it. Its groups
        // are walked either way, so an enabled group still receives events from a disabled member.
        if (getPublisher().isEnabled(id)) {
            recipients.add(id);
        }

        List<GroupRepository> groups = repositoryRegistry.getGroupsOfRepository(repository);
        // A null group list is treated the same as an empty one, and the recursion ends there.
        if (groups != null) {
            for (GroupRepository group : groups) {
                includeRecipients(group, recipients);
            }
        }
    }

    private void publish(final Object obj, final EventMessage<?> evt) throws Exception {
        // Received-by entries are merged into the new message before it is published, so the
        // publisher sees the full list.
        applyPreviouslyReceivedBy(obj, evt);
        getPublisher().publish(evt);
    }

    private Map<String,Object> extractContext(final Object obj) {
        // ItemEvent is checked first because item and batch handlers pass this wrapper, not the
        // raw event. Any other type yields an empty map, so nothing is copied.
        if (obj instanceof ItemEvent) {
            return ((ItemEvent)obj).getContext();
        } else if (obj instanceof RepositoryItemEvent) {
            return ((RepositoryItemEvent)obj).getItemContext();
        } else if (obj instanceof RepositoryEventExpireNotFoundCaches) {
            return ((RepositoryEventExpireNotFoundCaches)obj).getRequestContext();
        } else if (obj instanceof RepositoryEventExpireProxyCaches) {
            return ((RepositoryEventExpireProxyCaches)obj).getRequestContext();
        }

        return Collections.emptyMap();
    }

    /**
     * Preserve {@link EventMessage#getReceivedByList()} if present in {@link EventMessage#CONTEXT_EVENT_MESSAGE_KEY}.
     */
    private void applyPreviouslyReceivedBy(final Object obj, final EventMessage<?> evt) {
        Map<String,Object> context = extractContext(obj);
        EventMessage<?> prev = (EventMessage<?>)context.get(EventMessage.CONTEXT_EVENT_MESSAGE_KEY);
        // When the context holds no earlier message, the new message keeps its own received-by
        // list untouched.
        if (prev != null) {
            evt.getReceivedByList().addAll(prev.getReceivedByList());
        }
    }

    /**
     * Check if given item event should be ignored.
     */
    private boolean isIgnored(final ItemEvent evt) {
        // The group check runs before the path check, so with the flag on, every item event on a
        // group repository is dropped whatever its path.
        if (ignoreGroupItemEvents && isGroup(evt.getRepository())) {
            return true;
        }
        return isIgnorePath(evt.getItemPath());
    }

    @TestAccessible
    boolean isIgnorePath(final String path) {
        // A null path is never ignored. With both flags on, "/.meta" and "/.meta/prefixes.txt" are
        // ignored, while "/.metadata" and "/content.jar" pass.
        if (path != null) {
            if (ignoreMetaPathEvents) {
                if (path.equals(META_ITEM_PREFIX) || path.startsWith(META_ITEM_SLASH_PREFIX)) {
                    return true;
                }
            }
            if (ignoreIndexPathEvents) {
                if (path.equals(INDEX_ITEM_PREFIX) || path.startsWith(INDEX_ITEM_SLASH_PREFIX)) {
                    return true;
                }
            }
        }
        return false;
    }

    @TestAccessible
    static class ItemEvent {
        private final Repository repository;

        private final Map<String,Object> context;

        private final String itemPath;

        public ItemEvent(final Repository repository, final Map<String, Object> context, final String itemPath) {
            this.repository = checkNotNull(repository);
            this.context = checkNotNull(context);
            this.itemPath = checkNotNull(itemPath);
        }

        public Repository getRepository() {
            return repository;
        }

        public Map<String, Object> getContext() {
            return context;
        }

        public String getItemPath() {
            return itemPath;
        }

        public static ItemEvent create(final RepositoryItemEvent evt) {
            checkNotNull(evt);
            // The repository, context and path are read from the source event and its item. A null
            // item would fail here, and inspect would catch and log the failure.
            return new ItemEvent(evt.getRepository(), evt.getItemContext(), evt.getItem().getPath());
        }
    }

    /**
     * Sends one ItemCreatedEvent per recipient. Each one carries that recipient's id as repoId and
     * the original item path, even when the recipient is a group.
     */
    private void maybeFireItemCreated(final ItemEvent evt) throws Exception {
        if (isIgnored(evt)) {
            return;
        }
        for (String recipient : recipients(evt.getRepository(), evt)) {
            publish(evt, new ItemCreatedEvent()
                .setRepoId(recipient)
                .setPath(evt.getItemPath())
            );
        }
    }

    /**
     * Same filtering and fan-out as for creation, producing ItemUpdatedEvent messages.
     */
    private void maybeFireItemUpdated(final ItemEvent evt) throws Exception {
        if (isIgnored(evt)) {
            return;
        }
        for (String recipient : recipients(evt.getRepository(), evt)) {
            publish(evt, new ItemUpdatedEvent()
                .setRepoId(recipient)
                .setPath(evt.getItemPath())
            );
        }
    }
    
    /**
     * Same filtering and fan-out as for creation, producing ItemDeletedEvent messages.
     */
    private void maybeFireItemDeleted(final ItemEvent evt) throws Exception {
        if (isIgnored(evt)) {
            return;
        }
        for (String recipient : recipients(evt.getRepository(), evt)) {
            publish(evt, new ItemDeletedEvent()
                .setRepoId(recipient)
                .setPath(evt.getItemPath())
            );
        }
    }

    private void maybeFireNotFoundCacheCleared(final RepositoryEventExpireNotFoundCaches evt) throws Exception {
        // With the flag on, an expiry that changed nothing is skipped. The path check follows, but
        // there is no group check, so group repositories do receive cache expiry messages.
        if (ignoreCacheEventsWhenNotAltered && !evt.isCacheAltered()) {
            return;
        }
        if (isIgnorePath(evt.getPath())) {
            return;
        }

        for (String recipient : recipients(evt.getRepository(), evt)) {
            // Each message is tagged NFC only, to mark it as a not-found cache expiry.
            publish(evt, new CacheExpiredEvent()
                .setRepoId(recipient)
                .setPath(evt.getPath())
                .addTypes(ExpireType.NFC)
            );
        }
    }

    /**
     * Same gating as the not-found handler, but the messages are tagged PROXY.
     */
    private void maybeFireProxyCacheCleared(final RepositoryEventExpireProxyCaches evt) throws Exception {
        if (ignoreCacheEventsWhenNotAltered && !evt.isCacheAltered()) {
            return;
        }
        if (isIgnorePath(evt.getPath())) {
            return;
        }

        for (String recipient : recipients(evt.getRepository(), evt)) {
            publish(evt, new CacheExpiredEvent()
                .setRepoId(recipient)
                .setPath(evt.getPath())
                .addTypes(ExpireType.PROXY)
            );
        }
    }

    /**
     * No ignore flag applies here. For each recipient and each change, one message is sent for the
     * root path "/". If the change set holds MEMBER_ADDED and MEMBER_REMOVED and there are two
     * recipients, four messages go out.
     */
    private void maybeFireGroupMembersChanged(final RepositoryGroupMembersChangedEvent evt) throws Exception {
        for (String recipient : recipients(evt.getRepository(), evt)) {
            for(MemberChange memberChange : evt.getMemberChangeSet()) {
                switch (memberChange) {
                    case MEMBER_ADDED:
                        // A new member can supply items that were earlier recorded as not found,
                        // so NFC is expired together with METADATA.
                        publish(evt, new CacheExpiredEvent()
                            .setRepoId(recipient)
                            .setPath("/")
                            .addTypes(ExpireType.NFC)
                            .addTypes(ExpireType.METADATA)
                        );
                        break;
                    case MEMBER_REMOVED:
                    case MEMBER_REORDERED:
                        publish(evt, new CacheExpiredEvent()
                            .setRepoId(recipient)
                            .setPath("/")
                            .addTypes(ExpireType.METADATA)
                        );
                        break;
                    default:
                        // A MemberChange value not listed above stops inspection with an Error,
                        // which the Exception handler in inspect does not catch.
                        throw new Error();
                }
            }
        }
    }

    /**
     * Each path is wrapped with an empty context, so no received-by list is carried over. Each
     * path also passes through isIgnored and the recipient walk on its own, so the recipients are
     * recomputed for every path.
     */
    private void maybeFireItemBatchEventAdded(final RepositoryItemBatchEventAdded evt) throws Exception {
        for (String path : evt.getItemPaths()) {
            maybeFireItemCreated(new ItemEvent(evt.getRepository(), Collections.<String,Object>emptyMap(), path));
        }
    }

    /**
     * Mirrors the added-batch handler but sends deletions. Ignored paths are skipped one at a
     * time, not as a whole batch.
     */
    private void maybeFireItemBatchEventRemoved(final RepositoryItemBatchEventRemoved evt) throws Exception {
        for (String path : evt.getItemPaths()) {
            maybeFireItemDeleted(new ItemEvent(evt.getRepository(), Collections.<String,Object>emptyMap(), path));
        }
    }

    // Prefix file events go only to the repository itself, not to its groups

    private void maybeFirePrefixFilePublished(final PrefixFilePublishedRepositoryEvent evt) throws Exception {
        // Only the repository's own id is considered. No ignore flag is checked, and the message
        // is sent only if the publisher is enabled for that id.
        final String recipient = evt.getRepository().getId();
        if (getPublisher().isEnabled(recipient)) {
            publish(evt, new PrefixFilePublishedEvent()
                .setRepoId(recipient)
            );
        }
    }

    private void maybeFirePrefixFileUnpublished(final PrefixFileUnpublishedRepositoryEvent evt) throws Exception {
        // Same single-recipient rule as the published case, but the message sent is
        // PrefixFileUnpublishedEvent.
        final String recipient = evt.getRepository().getId();
        if (getPublisher().isEnabled(recipient)) {
            publish(evt, new PrefixFileUnpublishedEvent()
                .setRepoId(recipient)
            );
        }
    }
}
