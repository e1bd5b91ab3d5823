/*
 * Host stand-in: a proxy repository. Its files are the local cache of its remote (fetched over HTTP
 * from its remote URL): an item is served from the cache unless expired or the request is
 * remote-only; misses are remembered in the not-found cache; fetched items fire cache events.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.events.RepositoryEventExpireProxyCaches;
import org.sonatype.nexus.proxy.events.RepositoryEventProxyModeChanged;
import org.sonatype.nexus.proxy.events.RepositoryItemEventCacheCreate;
import org.sonatype.nexus.proxy.events.RepositoryItemEventCacheUpdate;
import org.sonatype.nexus.proxy.item.StorageFileItem;
import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.maven.MavenProxyRepository;
import org.sonatype.nexus.proxy.repository.ProxyMode;
import org.sonatype.nexus.proxy.repository.RemoteRepositoryStorage;
import org.sonatype.nexus.proxy.repository.RepositoryMetadataManager;

public class HostProxyRepository
    extends HostRepository
    implements MavenProxyRepository
{
  private final String remoteUrl;

  private final RemoteRepositoryStorage remoteStorage;

  /**
   * Paths of the cached items that must be fetched again.
   */
  private final Set<String> expired = ConcurrentHashMap.newKeySet();

  private volatile ProxyMode proxyMode = ProxyMode.ALLOW;

  public HostProxyRepository(final HostRepositories registry,
                             final String id,
                             final File storage,
                             final String remoteUrl,
                             final RemoteRepositoryStorage remoteStorage)
  {
    super(registry, id, storage);
    this.remoteUrl = remoteUrl;
    this.remoteStorage = remoteStorage;
  }

  @Override
  public String getRemoteUrl() {
    return remoteUrl;
  }

  @Override
  public RemoteRepositoryStorage getRemoteStorage() {
    return remoteStorage;
  }

  @Override
  public ProxyMode getProxyMode() {
    return proxyMode;
  }

  public void setProxyMode(final ProxyMode mode) {
    ProxyMode previous = proxyMode;
    if (previous != mode) {
      proxyMode = mode;
      fire(new RepositoryEventProxyModeChanged(this, previous, mode));
    }
  }

  @Override
  protected StorageItem doRetrieveItem(final ResourceStoreRequest request) throws ItemNotFoundException, IOException {
    String path = request.getRequestPath();
    boolean cached = file(path).isFile();
    if (cached && !request.isRequestRemoteOnly() && (!expired.contains(path) || !proxyMode.shouldProxy())) {
      return retrieveLocal(request);
    }
    if (!proxyMode.shouldProxy()) {
      throw notFound(path);
    }
    StorageFileItem item = (StorageFileItem) remoteStorage.retrieveItem(this, request, remoteUrl);
    boolean existed = writeLocal(item);
    expired.remove(path);
    fire(existed ? new RepositoryItemEventCacheUpdate(this, item) : new RepositoryItemEventCacheCreate(this, item));
    return retrieveLocal(request);
  }

  @Override
  public void deleteItem(final boolean fromTask, final ResourceStoreRequest request)
      throws ItemNotFoundException, IOException
  {
    super.deleteItem(fromTask, request);
    expired.removeIf(p -> isAtOrBelow(p, request.getRequestPath()));
  }

  @Override
  public void expireProxyCaches(final ResourceStoreRequest request) {
    boolean altered = expire(request, p -> true);
    fire(new RepositoryEventExpireProxyCaches(this, request.getRequestPath(), request.getRequestContext(), altered));
  }

  @Override
  public RepositoryMetadataManager getRepositoryMetadataManager() {
    return request -> expire(request, p -> p.substring(p.lastIndexOf('/') + 1).startsWith("maven-metadata"));
  }

  /**
   * Marks the cached files at and below the request path that match as expired; returns whether
   * any was not already.
   */
  private boolean expire(final ResourceStoreRequest request, final Predicate<String> filter) {
    try (Stream<String> paths = localPaths(request.getRequestPath())) {
      return paths.filter(filter).map(expired::add).reduce(false, Boolean::logicalOr);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
