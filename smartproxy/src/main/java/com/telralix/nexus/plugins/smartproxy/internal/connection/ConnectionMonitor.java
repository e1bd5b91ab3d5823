package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.plugins.smartproxy.internal.Dates;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Named;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Mutex;
import org.sonatype.sisu.goodies.common.ScriptAccessible;
import org.sonatype.sisu.goodies.common.Time;

/**
 * Maintains the connection state for a given repository.
 *
 */
@Named
public class ConnectionMonitor
    extends ComponentSupport
{
  /**
   * Completed by callers, for example ".retryDelay:-30s}", which gives a 30 second default.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.connectionMonitor";

  public static enum State
  {
    /**
     * Connection is pending.
     */
    PENDING,

    /**
     * Connection is established.
     */
    CONNECTED
  }

  /**
   * Guards state, listeners, handshake, shared, the task future and the attempt counter. Listener
   * events are fired while it is held.
   */
  private final Mutex lock = new Mutex();

  private final List<ConnectionListener> listeners = Lists.newArrayList();

  /** Connection manager. */
  private final ConnectionManager owner;

  /** Handshake task factory. */
  private final HandshakeTaskFactory handshakeTaskFactory;

  /** Repository identifier. */
  private final String repoId;

  /** Current state. */
  private State state = State.PENDING;

  /** Task future for pending handshake or connection attempt. */
  private Future handshakeTaskFuture;

  /** Successful handshake response. */
  private HandshakeResponse handshake;

  /** Shared connection. */
  private SharedConnection shared;

  /** Last connection failure. */
  private Throwable lastConnectionFailure;

  private int handshakeAttempts = 0;

  /**
   * Replaced by the injected setter.
   */
  private Time retryDelay = Time.seconds(30);

  private Date connectedSince;

  /**
   * Starts at construction, so a new monitor reports itself unconnected since creation.
   * established() and terminated() keep exactly one of the two dates set.
   */
  private Date unconnectedSince = new Date();

  @Inject
  public ConnectionMonitor(final ConnectionManager owner,
                           final HandshakeTaskFactory handshakeTaskFactory,
                           @Assisted final String repoId)
  {
    this.owner = Preconditions.checkNotNull(owner);
    this.handshakeTaskFactory = Preconditions.checkNotNull(handshakeTaskFactory);
    this.repoId = Preconditions.checkNotNull(repoId);
  }

  @Inject
  public void setRetryDelay(@Named(CPREFIX + ".retryDelay:-30s}") final Time retryDelay) {
    this.retryDelay = retryDelay;
    log.debug("Retry delay: {}", retryDelay);
  }

  public String getRepositoryId() {
    return repoId;
  }

  /**
   * Time since the connection was established, or null if not connected.
   */
  public Date getConnectedSince() {
    return Dates.copy(connectedSince);
  }

  /**
   * Time since the monitor has been unconnected, or null if currently connected.
   */
  public Date getUnconnectedSince() {
    return Dates.copy(unconnectedSince);
  }

  /**
   * State of the connection.
   */
  @ScriptAccessible
  public State getState() {
    synchronized (lock) {
      return state;
    }
  }

  /**
   * Shared connection; fails if no connection is attached.
   */
  public SharedConnection getSharedConnection() {
    synchronized (lock) {
      Preconditions.checkState(shared != null, "Shared connection is not attached");
      return shared;
    }
  }

  /**
   * Last failure to create a connection, or null if no failure.
   */
  public Throwable getLastConnectionFailure() {
    // no lock::
    return lastConnectionFailure;
  }

  public void addListener(final ConnectionListener listener) {
    Preconditions.checkNotNull(listener);
    synchronized (lock) {
      log.debug("Adding listener: {}", listener);
      listeners.add(listener);

      // If in pending state, then initiate handshake attempt
      if (state == State.PENDING && listeners.size() == 1) {
        handshake();
      }
    }
  }

  public void removeListener(final ConnectionListener listener) {
    Preconditions.checkNotNull(listener);
    synchronized (lock) {
      log.debug("Removing listener: {}", listener);
      listeners.remove(listener);

      // With shared still null this resets state to PENDING. The following handshake() then
      // returns early, because no listeners remain.
      if (listeners.isEmpty()) {
        terminated(shared);
      }
    }
  }

  protected ConnectionListener[] getListeners() {
    synchronized (lock) {
      // Returns a snapshot, so a listener may add or remove listeners while an event is being
      // fired. The lock is reentrant for the firing thread.
      return listeners.toArray(new ConnectionListener[listeners.size()]);
    }
  }

  protected void fireConnectionEstablished(final ConnectionEstablishedEvent event) {
    log.debug("Firing event: {}", event);
    for (ConnectionListener listener : getListeners()) {
      log.trace("Firing event to listener: {}", listener);
      // Each listener is isolated, so one throwing listener does not stop delivery to the rest.
      try {
        listener.onConnectionEstablished(event);
      }
      catch (Exception e) {
        log.error("Connection listener failed", e);
      }
    }
  }

  protected void fireConnectionTerminated(final ConnectionTerminatedEvent event) {
    log.debug("Firing event: {}", event);
    for (ConnectionListener listener : getListeners()) {
      log.trace("Firing event to listener: {}", listener);
      try {
        listener.onConnectionTerminated(event);
      }
      catch (Exception e) {
        log.error("Connection listener failed", e);
      }
    }
  }

  /**
   * Number of handshake attempts since the connection was last established.
   */
  public int getHandshakeAttempts() {
    // no lock::
    return handshakeAttempts;
  }

  /**
   * Initiate handshake to establish connection.
   */
  void handshake() {
    synchronized (lock) {
      // Skip if we have been removed of all listeners
      if (listeners.isEmpty()) {
        log.debug("No more listeners; skipping handshake");
        return;
      }

      // verify state
      Preconditions.checkState(state == State.PENDING, "Invalid handshake attempt in state: %s", state);

      HandshakeTask task = handshakeTaskFactory.create(this);

      // The count is zero on the first attempt and after a connection was established; that
      // attempt runs immediately and drops any stale response. Later attempts wait retryDelay, for
      // example 30 seconds between retries.
      if (handshakeAttempts == 0) {
        log.debug("Scheduling handshake");

        // handshake response no longer valid
        handshake = null;

        // kick off first attempt immediately
        handshakeTaskFuture = owner.schedule(task);
      }
      else {
        log.debug("Scheduling handshake retry ({}) in: {}", handshakeAttempts, retryDelay);
        // schedule subsequent attempts after the retry delay
        handshakeTaskFuture = owner.schedule(task, retryDelay);
      }

      // Counted at scheduling time, so the value includes the attempt still in flight.
      handshakeAttempts++;
    }
  }

  /**
   * Set handshake response.
   */
  void setHandshake(final HandshakeResponse handshake) {
    synchronized (lock) {
      // A null response throws NullPointerException; a non-null one replaces any earlier response.
      this.handshake = Preconditions.checkNotNull(handshake, "Handshake response already installed");
    }
  }

  /**
   * Handshake response.
   */
  public HandshakeResponse getHandshake() {
    synchronized (lock) {
      Preconditions.checkState(this.handshake != null, "Handshake response has not been installed");
      return this.handshake;
    }
  }

  /**
   * Mark the connection as established.
   */
  void established(final SharedConnection connection) {
    synchronized (lock) {
      // Update state
      state = State.CONNECTED;
      shared = connection;
      connectedSince = new Date();
      unconnectedSince = null;
      lastConnectionFailure = null;

      // Reset attempt counter
      handshakeAttempts = 0;

      // Fire notification
      fireConnectionEstablished(new ConnectionEstablishedEvent(this, shared));
    }
  }

  /**
   * Reset state and make attempt to re-handshake and restart connection.
   */
  void terminated(@Nullable final SharedConnection connection) {
    synchronized (lock) {
      // Update state
      state = State.PENDING;
      // A lost connection makes the monitor unconnected from now, so the outage is measured from
      // when the connection was lost.
      if (connectedSince != null) {
        unconnectedSince = new Date();
        connectedSince = null;
      }
      Preconditions.checkState(unconnectedSince != null, "Can not terminate unconnected monitor");

      // If we had a handshake task pending, then attempt to cancel it
      if (handshakeTaskFuture != null) {
        // cancel(true) also interrupts a handshake task that is already running.
        handshakeTaskFuture.cancel(true);
        handshakeTaskFuture = null;
      }

      if (connection != null) {
        // Detached and its failure captured before listeners are notified, so they can read
        // getLastConnectionFailure().
        connection.detach(this);
        lastConnectionFailure = connection.getFailure();
        fireConnectionTerminated(new ConnectionTerminatedEvent(this, connection));
        shared = null;
      }

      // The attempt counter is not reset here: after a connected session the retry runs at once,
      // but a termination while still pending waits retryDelay.
      handshake();
    }
  }

  /**
   * Terminate connection and attempt to reconnect.
   */
  public void disconnect() {
    synchronized (lock) {
      log.debug("Manual disconnect");
      // A PENDING monitor is left alone, so its current handshake attempt is not cancelled.
      if (state == State.CONNECTED) {
        terminated(shared);
      }
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName()).append("{");
    sb.append("repoId='").append(repoId).append('\'');
    sb.append(", state=").append(state);
    sb.append(", handshake=").append(handshake);
    sb.append(", shared=").append(shared);
    sb.append(", lastConnectionFailure=").append(lastConnectionFailure);
    sb.append(", handshakeAttempts=").append(handshakeAttempts);
    sb.append(", connectedSince=").append(connectedSince);
    sb.append(", unconnectedSince=").append(unconnectedSince);
    sb.append('}');
    return sb.toString();
  }
}
