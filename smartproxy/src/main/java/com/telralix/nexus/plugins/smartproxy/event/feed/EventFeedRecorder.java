/*
 * Filters events by repository and passes the remaining ones to registered sinks. enable()
 * maintains the set of repository ids whose feed is on. record(), which EventPublisherImpl.publish
 * calls for each event it publishes, returns early for other repositories and hands each kept
 * event to every sink in the order the sinks were added. Both collections are copy-on-write, so
 * sinks may be added or removed while record() iterates.
 */
package com.telralix.nexus.plugins.smartproxy.event.feed;

import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Records the events of the repositories whose feed is enabled to every active feed sink.
 */
@Named
@Singleton
public class EventFeedRecorder
    extends ComponentSupport
{
  /**
   * Where records go (the file sink capability adds one while it is active).
   */
  public interface Sink
  {
    void record(Date when, String repoId, EventMessage<?> event) throws Exception;
  }

  private final Set<String> enabled = new CopyOnWriteArraySet<>();

  private final List<Sink> sinks = new CopyOnWriteArrayList<>();

  public void enable(final String repoId, final boolean flag) {
    checkNotNull(repoId);
    log.debug("Feed {}: {}", flag ? "enabled" : "disabled", repoId);
    if (flag) {
      enabled.add(repoId);
    }
    else {
      enabled.remove(repoId);
    }
  }

  public void record(final String repoId, final EventMessage<?> event) {
    checkNotNull(repoId);
    checkNotNull(event);
    if (!enabled.contains(repoId)) {
      return;
    }
    // A single Date is taken per event, so every sink records the same time for it.
    Date when = new Date();
    for (Sink sink : sinks) {
      // A failing sink is logged and skipped; the remaining sinks still receive the event, and the
      // caller never sees the exception.
      try {
        sink.record(when, repoId, event);
      }
      catch (Exception e) {
        log.warn("Failed to record event of {} to {}", repoId, sink, e);
      }
    }
  }

  public void addSink(final Sink sink) {
    sinks.add(checkNotNull(sink));
  }

  public void removeSink(final Sink sink) {
    sinks.remove(checkNotNull(sink));
  }
}
