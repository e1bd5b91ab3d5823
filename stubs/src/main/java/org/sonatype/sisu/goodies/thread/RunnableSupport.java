/*
 * Stand-in for the goodies library's RunnableSupport: a task whose run() calls doRun() and hands a
 * failure, logged, to onFailure().
 */
package org.sonatype.sisu.goodies.thread;

import org.sonatype.sisu.goodies.common.ComponentSupport;

public abstract class RunnableSupport
    extends ComponentSupport
    implements Runnable
{
  @Override
  public void run() {
    log.trace("Running");
    try {
      doRun();
    }
    catch (Exception e) {
      log.warn("Run failed: {}", e.toString());
      log.debug("Failure", e);
      onFailure(e);
    }
  }

  protected abstract void doRun() throws Exception;

  protected void onFailure(final Throwable cause) {
  }
}
