/*
 * Interface contract: subscribe a repository's configuration, fetch its subscription by repository
 * id, and suspend or resume the subscriber.
 */
package com.telralix.nexus.plugins.smartproxy.event;

/**
 * Per-repository event subscriptions, looked up by repository id.
 */
public interface EventSubscriber
{
  interface Configuration
  {
    String getRepositoryId();

    boolean isPreemptiveFetch();

    boolean isDelete();
  }

  interface Subscription
  {
    Configuration config();

    void cancel();
  }

  /**
   * Declared with a checked Exception, so every caller must handle a failed subscription.
   */
  Subscription subscribe(Configuration config) throws Exception;

  Subscription getSubscription(String repositoryId);

  boolean isSuspended();

  void suspend();

  void resume();
}
