package com.telralix.nexus.plugins.smartproxy.internal.connection;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeClient;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.sisu.goodies.common.Varargs;
import org.sonatype.sisu.goodies.thread.RunnableSupport;

/**
 * Handshake task.
 */
@Named
public class HandshakeTask
    extends RunnableSupport
{
  private final ConnectionManager owner;

  private final HandshakeClient handshakeClient;

  private final ConnectionMonitor monitor;

  @Inject
  public HandshakeTask(final ConnectionManager owner,
                       final HandshakeClient handshakeClient,
                       final @Assisted ConnectionMonitor monitor)
  {
    this.owner = Preconditions.checkNotNull(owner);
    this.handshakeClient = Preconditions.checkNotNull(handshakeClient);
    this.monitor = Preconditions.checkNotNull(monitor);
  }

  /**
   * Performs one handshake for the monitor's repository. An enabled response leads to connect and
   * attach. A disabled response asks the monitor for another attempt, which waits retryDelay
   * because the attempt count is already above zero.
   */
  @Override
  protected void doRun() throws Exception {
    String repoId = monitor.getRepositoryId();

    log.debug("Attempting handshake for: {}", repoId);

    // A null response makes setHandshake throw, so the monitor keeps no response and nothing is
    // connected.
    HandshakeResponse result = handshakeClient.handshake(repoId);

    if (log.isTraceEnabled()) {
      log.trace("Handshake response: {}", result);
    }
    else if (log.isDebugEnabled()) {
      log.debug("Handshake response: status={}, failure={}, node={}, repository={}, fingerprint={}, uri={}",
          Varargs.va(result.getStatus(), result.getFailure(), result.getNode(), result.getRepository(),
              result.getCertificateFingerprint(), result.getUri()));
    }

    // Update the monitor with the response
    monitor.setHandshake(result);

    if (result.isEnabled()) {
      // Remote node ID
      String nodeId = result.getNode();
      log.debug("Remote node-id: {}", nodeId);

      // If the result suggests success, then lookup the connection for the remote node and issue a connect
      SharedConnection connection = owner.getConnection(nodeId);
      // If connect throws, attach is skipped and the monitor never learns of this connection.
      connection.connect(result);

      // If we have a successful connection to the remote node, then we can attach the monitor to consume events
      connection.attach(monitor);
    }
    else {
      // Otherwise schedule another handshake attempt
      monitor.handshake();
    }
  }

  /**
   * Retries go through monitor.handshake, which does nothing once no listeners remain and requires
   * the monitor to still be PENDING.
   */
  @Override
  protected void onFailure(final Throwable cause) {
    // Schedule another handshake attempt
    monitor.handshake();
  }
}
