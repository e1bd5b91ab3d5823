package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Time;
import org.sonatype.sisu.goodies.thread.TaskThreadFactory;

/**
 * Manages {@link ConnectionMonitor} and {@link SharedConnection} instances.
 *
 */
@Named
@Singleton
public class ConnectionManager
    extends ComponentSupport
{
  /**
   * Left unclosed on purpose: callers append ".threads:-5}" to get
   * "${smartproxy.connectionManager.threads:-5}", which defaults to 5.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.connectionManager";

  /**
   * Keyed by repository id and guarded by synchronizing on the map itself. This class only ever
   * adds entries, never removes them.
   */
  private final Map<String, ConnectionMonitor> monitors = Maps.newHashMap();

  /**
   * Keyed by node id and guarded by synchronizing on the map itself. Entries stay here even after
   * stopAllConnections.
   */
  private final Map<String, SharedConnection> connections = Maps.newHashMap();

  /** Monitor factory. */
  private final ConnectionMonitorFactory connectionMonitorFactory;

  /** Connection factory. */
  private final SharedConnectionFactory sharedConnectionFactory;

  /** Threads used for scheduled tasks. */
  private final ScheduledThreadPoolExecutor threads;

  @Inject
  public ConnectionManager(final ConnectionMonitorFactory connectionMonitorFactory,
                           final SharedConnectionFactory sharedConnectionFactory,
                           @Named(CPREFIX + ".threads:-5}") final int threadCount)
  {
    this.connectionMonitorFactory = Preconditions.checkNotNull(connectionMonitorFactory);
    this.sharedConnectionFactory = Preconditions.checkNotNull(sharedConnectionFactory);

    log.debug("Threads: {}", threadCount);

    // The pool has threadCount core threads and an unbounded queue, so extra tasks wait rather
    // than add threads. A negative count throws IllegalArgumentException.
    this.threads = new ScheduledThreadPoolExecutor(threadCount, new TaskThreadFactory(getClass().getSimpleName()));
  }

  Future<?> schedule(final Runnable task) {
    return threads.submit(task);
  }

  Future<?> schedule(final Runnable task, final Time delay) {
    return threads.schedule(task, delay.value(), delay.unit());
  }

  /**
   * Return the connection monitor for the given repository.
   *
   * @param repoId    The repository id to get the monitor for.
   * @param create    True to create the monitor if it is not available.
   *
   * @return The monitor for the given repository, or null if not available.
   */
  public ConnectionMonitor getMonitor(final String repoId, final boolean create) {
    Preconditions.checkNotNull(repoId);

    // Check and create happen under one lock, so concurrent callers for the same repository share
    // one monitor.
    synchronized (monitors) {
      ConnectionMonitor found = monitors.get(repoId);
      if (create && found == null) {
        found = connectionMonitorFactory.create(repoId);
        log.debug("Created monitor: {}", found);
        monitors.put(repoId, found);
      }
      return found;
    }
  }

  /**
   * Return the connection monitor for the given repository.
   *
   * @param repoId    The repository id to get the monitor for.
   *
   * @return The monitor for the given repository; maybe created if not available.
   */
  public ConnectionMonitor getMonitor(final String repoId) {
    return getMonitor(repoId, true);
  }

  /**
   * Return the connection for the given node.
   *
   * @param nodeId  The node id.
   * @param create  True to create the connection if it is not available.
   *
   * @return The connection for the given node, or null if not available.
   */
  public SharedConnection getConnection(final String nodeId, final boolean create) {
    Preconditions.checkNotNull(nodeId);

    synchronized (connections) {
      SharedConnection found = connections.get(nodeId);
      // Same check-then-create rule as for monitors: one SharedConnection per node id.
      if (create && found == null) {
        found = sharedConnectionFactory.create(nodeId);
        log.debug("Created connection: {}", found);
        connections.put(nodeId, found);
      }
      return found;
    }
  }

  /**
   * Return the connection for the given node.
   *
   * @param nodeId  The node id.
   *
   * @return The connection for the given node; may be created if not available.
   */
  public SharedConnection getConnection(final String nodeId) {
    return getConnection(nodeId, true);
  }

  void stopAllConnections() {
    log.info("Stopping all connections");
    synchronized (connections) {
      for (SharedConnection connection : connections.values()) {
        // A failure is logged and skipped so the remaining connections are still stopped.
        try {
          connection.stop();
        }
        catch (Exception e) {
          log.warn("Failed to stop connection; ignoring", e);
        }
      }
    }
  }
}
