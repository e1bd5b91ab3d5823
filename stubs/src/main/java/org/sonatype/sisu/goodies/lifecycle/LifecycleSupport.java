/*
 * Stand-in for the goodies library's LifecycleSupport: start() runs doStart() once while stopped,
 * stop() runs doStop() while started; it may start again after. A resettable component (isResettable)
 * is reset through doReset() when its start or stop fails, and is then stopped.
 */
package org.sonatype.sisu.goodies.lifecycle;

import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkState;

public abstract class LifecycleSupport
    extends ComponentSupport
    implements Lifecycle
{
  private volatile boolean started;

  @Override
  public synchronized void start() throws Exception {
    checkState(!started, "Already started");
    log.debug("Starting");
    try {
      doStart();
      started = true;
    }
    catch (Exception e) {
      log.warn("Start failed", e);
      resetIfResettable();
      throw e;
    }
    log.debug("Started");
  }

  @Override
  public synchronized void stop() throws Exception {
    checkState(started, "Not started");
    log.debug("Stopping");
    started = false;
    try {
      doStop();
    }
    catch (Exception e) {
      log.warn("Stop failed", e);
      resetIfResettable();
      throw e;
    }
    log.debug("Stopped");
  }

  public synchronized void reset() throws Exception {
    checkState(isResettable(), "Not resettable");
    log.debug("Resetting");
    started = false;
    doReset();
  }

  private void resetIfResettable() {
    if (isResettable()) {
      try {
        reset();
      }
      catch (Exception e) {
        log.warn("Reset failed", e);
      }
    }
  }

  public boolean isStarted() {
    return started;
  }

  public boolean isStopped() {
    return !started;
  }

  protected void ensureStarted() {
    checkState(started, "Not started");
  }

  protected void doStart() throws Exception {
  }

  protected void doStop() throws Exception {
  }

  protected boolean isResettable() {
    return false;
  }

  protected void doReset() throws Exception {
  }
}
