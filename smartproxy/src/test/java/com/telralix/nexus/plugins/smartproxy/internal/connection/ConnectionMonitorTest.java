/*
 * Wires a ConnectionManager by hand from lambdas: each monitor's handshake task calls a client
 * that releases a semaphore permit and answers disabled, so every handshake attempt can be
 * counted. The lambdas read the manager field only when they run, after it has been assigned. The
 * test then attaches a shared connection, makes it fail and checks state, timestamps, the kept
 * failure, the listener calls and a prompt new handshake.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.model.v1.BasicXO;
import org.junit.Test;
import org.sonatype.sisu.goodies.common.Time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * After its connection terminates a monitor is pending again, keeps the failure, tells its listeners
 * and handshakes again at once (not after the retry delay).
 */
public class ConnectionMonitorTest
{
  private final Semaphore handshakes = new Semaphore(0);

  private ConnectionManager manager;

  @Test
  public void terminatedMonitorIsPendingAndHandshakesAgainAtOnce() throws Exception {
    HandshakeTaskFactory tasks = monitor -> new HandshakeTask(manager, repoId -> {
      handshakes.release();
      return HandshakeResponse.disabled(new BasicXO());
    }, monitor);
    manager = new ConnectionManager(repoId -> new ConnectionMonitor(manager, tasks, repoId),
        nodeId -> new SharedConnection(manager, (c, h) -> null, nodeId), 2);
    ConnectionMonitor monitor = manager.getMonitor("P");
    // With ten minutes between retries, a second handshake within five seconds can only be the one
    // made at once on termination.
    monitor.setRetryDelay(Time.minutes(10));
    List<String> events = new ArrayList<>();
    monitor.addListener(new ConnectionListener()
    {
      @Override
      public void onConnectionEstablished(final ConnectionEstablishedEvent event) {
        events.add("established " + event.getRemoteNodeId());
      }

      @Override
      public void onConnectionTerminated(final ConnectionTerminatedEvent event) {
        events.add("terminated");
      }
    });
    // Getting the monitor led to the first handshake; this waits up to 5 s for its permit.
    assertTrue(handshakes.tryAcquire(5, TimeUnit.SECONDS));

    SharedConnection shared = manager.getConnection("A");
    shared.attach(monitor);
    // Attached first, so the failure below is delivered to this monitor.
    monitor.established(shared);
    Date connectedSince = monitor.getConnectedSince();
    assertEquals(ConnectionMonitor.State.CONNECTED, monitor.getState());
    assertSame(shared, monitor.getSharedConnection());

    // The pause makes the loss time strictly later than the connection time checked below.
    Thread.sleep(10);
    Exception failure = new Exception("lost");
    shared.failed(failure);
    assertEquals(ConnectionMonitor.State.PENDING, monitor.getState());
    assertNull(monitor.getConnectedSince());
    // unconnected since the connection was lost, not since it began
    assertTrue(monitor.getUnconnectedSince().after(connectedSince));
    assertSame(failure, monitor.getLastConnectionFailure());
    assertEquals(List.of("established A", "terminated"), events);
    try {
      monitor.getSharedConnection();
      fail();
    }
    catch (IllegalStateException expected) {
      // detached
    }
    // The permit of the handshake that followed termination.
    assertTrue(handshakes.tryAcquire(5, TimeUnit.SECONDS));
  }
}
