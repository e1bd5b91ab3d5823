/*
 * Host stand-in: the application event multicaster. Hands each event to every EventInspector that
 * accepts it; those marked AsynchronousEventInspector are called on a thread pool.
 */
package host;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.proxy.events.AsynchronousEventInspector;
import org.sonatype.nexus.proxy.events.EventInspector;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;
import org.sonatype.plexus.appevents.ApplicationEventMulticaster;
import org.sonatype.plexus.appevents.Event;

import static com.google.common.base.Preconditions.checkNotNull;

@Singleton
public class HostEvents
    implements ApplicationEventMulticaster
{
  private static final Logger log = LoggerFactory.getLogger(HostEvents.class);

  private final List<EventInspector> inspectors;

  private final ExecutorService pool = Executors.newCachedThreadPool();

  @Inject
  public HostEvents(final List<EventInspector> inspectors) {
    this.inspectors = checkNotNull(inspectors);
  }

  @Override
  public void notifyEventListeners(final Event<?> evt) {
    log.trace("Event: {}", evt);
    for (EventInspector inspector : inspectors) {
      if (inspector instanceof AsynchronousEventInspector) {
        if (!pool.isShutdown()) {
          pool.execute(() -> deliver(inspector, evt));
        }
      }
      else {
        deliver(inspector, evt);
      }
    }
  }

  private void deliver(final EventInspector inspector, final Event<?> evt) {
    try {
      if (inspector.accepts(evt)) {
        inspector.inspect(evt);
      }
    }
    catch (RuntimeException e) {
      log.warn("Event inspector {} failed on {}", inspector, evt, e);
    }
  }

  /**
   * Fires the stopping event, then lets the asynchronous inspectors finish.
   */
  public void stop(final Object host) {
    notifyEventListeners(new NexusStoppingEvent(host));
    pool.shutdown();
    try {
      pool.awaitTermination(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
