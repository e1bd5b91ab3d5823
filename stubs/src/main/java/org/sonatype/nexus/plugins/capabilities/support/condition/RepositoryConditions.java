/*
 * Stand-in for the host's RepositoryConditions: conditions on a repository, named lazily by a
 * RepositoryId, evaluated again on the repository events the host posts on the event bus (added,
 * removed, service status, proxy mode, configuration) and after a capability update.
 */
package org.sonatype.nexus.plugins.capabilities.support.condition;

import java.util.function.Predicate;

import javax.inject.Provider;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import org.sonatype.nexus.plugins.capabilities.CapabilityEvent;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.events.RepositoryEvent;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkNotNull;

public class RepositoryConditions
{
  /**
   * The id of the repository a condition is about, asked for at each evaluation.
   */
  public interface RepositoryId
  {
    String get();
  }

  private final EventBus eventBus;

  private final Provider<RepositoryRegistry> repositories;

  public RepositoryConditions(final EventBus eventBus, final Provider<RepositoryRegistry> repositories) {
    this.eventBus = checkNotNull(eventBus);
    this.repositories = checkNotNull(repositories);
  }

  public Condition repositoryExists(final RepositoryId id) {
    return new RepositoryCondition(id, "exists", "does not exist", repository -> true);
  }

  public Condition repositoryIsInService(final RepositoryId id) {
    return new RepositoryCondition(id, "is in service", "is not in service",
        repository -> repository.getLocalStatus().shouldServiceRequest());
  }

  /**
   * Satisfied by a repository that is no proxy or whose proxy mode lets it reach its remote.
   */
  public Condition repositoryIsNotBlocked(final RepositoryId id) {
    return new RepositoryCondition(id, "is not blocked", "is blocked", repository -> {
      ProxyRepository proxy = repository.adaptToFacet(ProxyRepository.class);
      return proxy == null || proxy.getProxyMode().shouldProxy();
    });
  }

  private class RepositoryCondition
      extends CapabilityConditions.EventCondition
  {
    private final RepositoryId id;

    private final String satisfied;

    private final String unsatisfied;

    private final Predicate<Repository> test;

    private RepositoryCondition(final RepositoryId id, final String satisfied, final String unsatisfied,
                                final Predicate<Repository> test)
    {
      super(eventBus, false);
      this.id = checkNotNull(id);
      this.satisfied = satisfied;
      this.unsatisfied = unsatisfied;
      this.test = test;
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handle(final RepositoryEvent event) {
      evaluate();
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handle(final CapabilityEvent.AfterUpdate event) {
      evaluate();
    }

    @Override
    protected void evaluate() {
      String repositoryId = id.get();
      boolean result = false;
      if (repositoryId != null) {
        try {
          result = test.test(repositories.get().getRepository(repositoryId));
        }
        catch (NoSuchRepositoryException e) {
          // not satisfied
        }
      }
      setSatisfied(result);
    }

    @Override
    public String explainSatisfied() {
      return "Repository " + id.get() + " " + satisfied;
    }

    @Override
    public String explainUnsatisfied() {
      return "Repository " + id.get() + " " + unsatisfied;
    }
  }
}
