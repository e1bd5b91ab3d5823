package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Maps a remote repository (node id and repository id) to the local proxy repositories its events are
 * delivered to.
 */
@Named
@Singleton
public class RemoteEventTargetMapping
    extends ComponentSupport
{
  private final RepositoryRegistry repositoryRegistry;

  /**
   * Keyed by "repoId@nodeId" of the remote repository; values are local repository ids. Guarded by itself.
   */
  private final SetMultimap<String, String> targets = HashMultimap.create();

  @Inject
  public RemoteEventTargetMapping(final RepositoryRegistry repositoryRegistry) {
    this.repositoryRegistry = checkNotNull(repositoryRegistry);
  }

  private static String key(final String nodeId, final String repoId) {
    return checkNotNull(repoId) + "@" + checkNotNull(nodeId);
  }

  /**
   * One mapping of a remote repository to a local one; {@link #remove()} undoes it.
   */
  public class MappingEntry
  {
    private final String key;

    private final String localRepoId;

    private MappingEntry(final String key, final String localRepoId) {
      this.key = key;
      this.localRepoId = localRepoId;
    }

    public void remove() {
      synchronized (targets) {
        targets.remove(key, localRepoId);
      }
      log.debug("Removed mapping: {} -> {}", key, localRepoId);
    }
  }

  public MappingEntry map(final String remoteNodeId, final String remoteRepoId, final String localRepoId) {
    String key = key(remoteNodeId, remoteRepoId);
    synchronized (targets) {
      targets.put(key, checkNotNull(localRepoId));
    }
    log.debug("Added mapping: {} -> {}", key, localRepoId);
    return new MappingEntry(key, localRepoId);
  }

  /**
   * The local proxy repositories mapped to the event's node and repository.
   */
  public Collection<ProxyRepository> select(final EventMessage<?> event) {
    List<String> repoIds;
    synchronized (targets) {
      repoIds = Lists.newArrayList(targets.get(key(event.getNodeId(), event.getRepoId())));
    }
    List<ProxyRepository> result = Lists.newArrayList();
    for (String repoId : repoIds) {
      try {
        result.add(repositoryRegistry.getRepositoryWithFacet(repoId, ProxyRepository.class));
      }
      catch (NoSuchRepositoryException e) {
        log.debug("Mapped repository is gone or no proxy: {}", repoId);
      }
    }
    return result;
  }
}
