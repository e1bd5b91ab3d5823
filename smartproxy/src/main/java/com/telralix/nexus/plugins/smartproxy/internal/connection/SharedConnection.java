/*
 * Tracks one outbound JMS connection per node through a PENDING, CONNECTING, CONNECTED cycle and
 * passes its events on to attached monitors. connect schedules a task on the owning manager, and
 * that task later reports back through established or failed. terminated closes the connection,
 * notifies and drops every monitor, and returns to PENDING so connect can run again. One lock
 * guards each state change and the monitor list, and detaching the last monitor from a live
 * connection tears the connection down.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.plugins.smartproxy.internal.connection.jms.Closer;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jms.Connection;
import javax.jms.JMSException;

import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Mutex;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Managed shared outbound {@link Connection}.
 */
@Named
public class SharedConnection
    extends ComponentSupport
{
  /**
   * The cycle runs PENDING to CONNECTING on connect, then CONNECTING to CONNECTED on established,
   * and from any state back to PENDING on terminated.
   */
  public enum State
  {
    PENDING,
    CONNECTING,
    CONNECTED
  }

  private final Mutex lock = new Mutex();

  private final List<ConnectionMonitor> monitors = Lists.newArrayList();

  private final ConnectionManager owner;

  private final ConnectTaskFactory connectTaskFactory;

  private final String nodeId;

  private State state = State.PENDING;

  private Connection connection;

  /**
   * Cause from the last failed call; terminated keeps it, and only a later established clears it.
   */
  private Throwable failure;

  /**
   * nodeId is supplied for each instance through an assisted-inject factory, while the owner and
   * the task factory come from the injector.
   */
  @Inject
  public SharedConnection(final ConnectionManager owner,
                          final ConnectTaskFactory connectTaskFactory,
                          @Assisted final String nodeId)
  {
    this.owner = checkNotNull(owner);
    this.connectTaskFactory = checkNotNull(connectTaskFactory);
    this.nodeId = checkNotNull(nodeId);
  }

  public String getNodeId() {
    return nodeId;
  }

  public State getState() {
    return state;
  }

  public Connection getConnection() {
    // Throws IllegalStateException while no connection is held, for example before established or
    // after terminated.
    checkState(connection != null);
    return connection;
  }

  public Throwable getFailure() {
    return failure;
  }

  void attach(final ConnectionMonitor monitor) {
    synchronized (lock) {
      monitors.add(monitor);
      // If connected already, then inform the monitor immediately of the connection
      if (state == State.CONNECTED) {
        monitor.established(this);
      }
    }
  }

  void detach(final ConnectionMonitor monitor) {
    synchronized (lock) {
      monitors.remove(monitor);
      // When the last monitor leaves a live connection, the connection is closed and the state
      // returns to PENDING.
      if (state == State.CONNECTED && monitors.isEmpty()) {
        terminated();
      }
    }
  }

  private ConnectionMonitor[] getMonitors() {
    synchronized (lock) {
      // The copy is taken under the lock, so callbacks can attach or detach without changing the
      // list being iterated.
      return monitors.toArray(new ConnectionMonitor[monitors.size()]);
    }
  }

  /**
   * Schedules an asynchronous connect attempt.
   */
  void connect(final HandshakeResponse handshake) {
    synchronized (lock) {
      // Calls made in CONNECTING or CONNECTED are ignored, so repeated connect requests schedule
      // at most one task per cycle.
      if (state == State.PENDING) {
        log.debug("Scheduling connect");
        ConnectTask task = connectTaskFactory.create(this, handshake);
        owner.schedule(task);
        // Set while the lock is still held, so the task's established call blocks until the state
        // reads CONNECTING.
        state = State.CONNECTING;
      }
    }
  }

  /**
   * Signals connection was established.
   */
  void established(final Connection connection) {
    synchronized (lock) {
      // Fails with IllegalStateException if a disconnect reset the state to PENDING before the
      // task finished.
      checkState(state == State.CONNECTING);

      this.connection = checkNotNull(connection);
      log.debug("Connection established: {}", connection);

      failure = null;
      for (ConnectionMonitor monitor : getMonitors()) {
        monitor.established(this);
      }
      
      // Monitors are told before this line, while the state still reads CONNECTING, so a monitor
      // that detaches in its callback does not trigger terminated.
      state = State.CONNECTED;
    }
  }

  /**
   * Signals connection terminated.
   */
  void terminated() {
    synchronized (lock) {
      // Null when the connect attempt failed or a disconnect came before established.
      if (connection == null) {
        log.debug("Connection terminated before established");
      }
      else {
        log.debug("Connection terminated: {}", connection);
        try {
          connection.stop();
        }
        catch (JMSException e) {
          // A failed stop is only traced, and close still runs.
          log.trace("Failed to stop connection", e);
        }
        Closer.close(connection);
        connection = null;
      }

      for (ConnectionMonitor monitor : getMonitors()) {
        monitor.terminated(this);
      }
      // Monitors are dropped after being notified and must attach again for the next cycle.
      monitors.clear();

      state = State.PENDING;
    }
  }

  /**
   * Signals connection failed (or was never established).
   */
  void failed(final Throwable cause) {
    // Set before terminated, so monitors can read the cause through getFailure in their terminated
    // callback.
    this.failure = cause;
    terminated();
  }

  /**
   * Stop connection if established.
   */
  void stop() throws Exception {
    log.debug("Stopping");
    synchronized (lock) {
      if (state == State.CONNECTED) {
        // Only pauses delivery: the connection stays open, the state stays CONNECTED, and a
        // JMSException reaches the caller.
        connection.stop();
      }
    }
  }

  public void disconnect() {
    log.debug("Manual disconnect");
    synchronized (lock) {
      terminated(); // resets state to pending
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "nodeId='" + nodeId + '\'' +
        ", state=" + state +
        ", connection=" + connection +
        ", failure=" + failure +
        '}';
  }
}
