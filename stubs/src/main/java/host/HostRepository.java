/*
 * Host stand-in: a repository with its files under <work>/storage/<id>. Every request is first
 * shown to the registered request strategies; misses are remembered in the not-found cache; items
 * stored with a content generator id get their content from that generator when read; each store
 * and delete fires its event. This class is the hosted repository; proxy and group extend it.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.access.Action;
import org.sonatype.nexus.proxy.events.RepositoryConfigurationUpdatedEvent;
import org.sonatype.nexus.proxy.events.RepositoryEventExpireNotFoundCaches;
import org.sonatype.nexus.proxy.events.RepositoryEventLocalStatusChanged;
import org.sonatype.nexus.proxy.events.RepositoryItemEventDeleteRoot;
import org.sonatype.nexus.proxy.events.RepositoryItemEventStoreCreate;
import org.sonatype.nexus.proxy.events.RepositoryItemEventStoreUpdate;
import org.sonatype.nexus.proxy.item.ContentLocator;
import org.sonatype.nexus.proxy.item.DefaultStorageFileItem;
import org.sonatype.nexus.proxy.item.StorageFileItem;
import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.item.StringContentLocator;
import org.sonatype.nexus.proxy.maven.routing.events.PrefixFilePublishedRepositoryEvent;
import org.sonatype.nexus.proxy.maven.routing.events.PrefixFileUnpublishedRepositoryEvent;
import org.sonatype.nexus.proxy.repository.GroupRepository;
import org.sonatype.nexus.proxy.repository.LocalStatus;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.nexus.proxy.repository.RepositoryKind;
import org.sonatype.nexus.proxy.repository.RepositoryMetadataManager;
import org.sonatype.nexus.proxy.repository.RequestStrategy;
import org.sonatype.plexus.appevents.Event;

import static com.google.common.base.Preconditions.checkArgument;

public class HostRepository
    implements Repository
{
  /**
   * The prefix file: storing or deleting it in a hosted repository publishes or unpublishes it.
   */
  public static final String PREFIX_FILE = "/.meta/prefixes.txt";

  protected final HostRepositories registry;

  private final String id;

  private final Path storage;

  private final Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

  /**
   * Content generator ids of the items stored with one, by path.
   */
  private final Map<String, String> generatorIds = new ConcurrentHashMap<>();

  /**
   * Entries here never age out: a path leaves this set only when it is stored again or its
   * not-found cache is expired, whereas Nexus drops its not-found entries once the repository's
   * configured time to live has passed.
   */
  protected final Set<String> notFound = ConcurrentHashMap.newKeySet();

  private volatile LocalStatus localStatus = LocalStatus.IN_SERVICE;

  public HostRepository(final HostRepositories registry, final String id, final File storage) {
    this.registry = registry;
    this.id = id;
    this.storage = storage.toPath().toAbsolutePath().normalize();
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public RepositoryKind getRepositoryKind() {
    return new RepositoryKind(getClass());
  }

  @Override
  public <F> F adaptToFacet(final Class<F> facet) {
    return facet.isInstance(this) ? facet.cast(this) : null;
  }

  @Override
  public LocalStatus getLocalStatus() {
    return localStatus;
  }

  public void setLocalStatus(final LocalStatus status) {
    LocalStatus previous = localStatus;
    if (previous != status) {
      localStatus = status;
      fire(new RepositoryEventLocalStatusChanged(this, previous, status));
      fire(new RepositoryConfigurationUpdatedEvent(this, true));
    }
  }

  @Override
  public void registerRequestStrategy(final String key, final RequestStrategy strategy) {
    strategies.put(key, strategy);
  }

  @Override
  public StorageItem retrieveItem(final boolean fromTask, final ResourceStoreRequest request)
      throws ItemNotFoundException, IOException
  {
    // This stub does not check the local status, so it serves requests even when the repository is
    // out of service; Nexus refuses them with RepositoryNotAvailableException.
    handle(request, Action.read);
    String path = request.getRequestPath();
    if (!request.isRequestRemoteOnly() && notFound.contains(path)) {
      throw notFound(path);
    }
    try {
      return doRetrieveItem(request);
    }
    catch (ItemNotFoundException e) {
      notFound.add(path);
      throw e;
    }
  }

  protected StorageItem doRetrieveItem(final ResourceStoreRequest request) throws ItemNotFoundException, IOException {
    return retrieveLocal(request);
  }

  protected StorageFileItem retrieveLocal(final ResourceStoreRequest request) throws ItemNotFoundException, IOException {
    String path = request.getRequestPath();
    File file = file(path);
    if (!file.isFile()) {
      throw notFound(path);
    }
    DefaultStorageFileItem item = new DefaultStorageFileItem(this, request, true, true, new ContentLocator()
    {
      public InputStream getContent() throws IOException {
        return new FileInputStream(file);
      }

      public String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
      }

      public boolean isReusable() {
        return true;
      }
    });
    item.setLength(file.length());
    item.setModified(file.lastModified());
    String generatorId = generatorIds.get(path);
    if (generatorId != null) {
      item.setContentGeneratorId(generatorId);
      item.setContentLocator(registry.getContentGenerator(generatorId).generateContent(this, path, item));
    }
    return item;
  }

  @Override
  public void storeItem(final boolean fromTask, final StorageItem item) throws IOException {
    String path = item.getPath();
    boolean existed = file(path).exists();
    handle(item.getResourceStoreRequest(), existed ? Action.update : Action.create);
    writeLocal((StorageFileItem) item);
    fire(existed ? new RepositoryItemEventStoreUpdate(this, item) : new RepositoryItemEventStoreCreate(this, item));
    if (isHosted() && PREFIX_FILE.equals(path)) {
      fire(new PrefixFilePublishedRepositoryEvent(this));
    }
  }

  /**
   * Writes the item's content to its file; returns whether the file existed.
   */
  protected boolean writeLocal(final StorageFileItem item) throws IOException {
    String path = item.getPath();
    File file = file(path);
    boolean existed = file.exists();
    file.getParentFile().mkdirs();
    File tmp = new File(file.getParentFile(), "." + file.getName() + ".tmp");
    try (InputStream in = item.getInputStream()) {
      Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    if (item.getContentGeneratorId() != null) {
      generatorIds.put(path, item.getContentGeneratorId());
    }
    else {
      generatorIds.remove(path);
    }
    notFound.remove(path);
    return existed;
  }

  @Override
  public void deleteItem(final boolean fromTask, final ResourceStoreRequest request)
      throws ItemNotFoundException, IOException
  {
    handle(request, Action.delete);
    String path = request.getRequestPath();
    File file = file(path);
    if (!file.exists()) {
      throw notFound(path);
    }
    StorageItem item = new DefaultStorageFileItem(this, request, true, true, new StringContentLocator(""));
    try (Stream<Path> files = Files.walk(file.toPath())) {
      for (Path each : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(each);
      }
    }
    generatorIds.keySet().removeIf(p -> isAtOrBelow(p, path));
    fire(new RepositoryItemEventDeleteRoot(this, item));
    if (isHosted() && PREFIX_FILE.equals(path)) {
      fire(new PrefixFileUnpublishedRepositoryEvent(this));
    }
  }

  @Override
  public void expireNotFoundCaches(final ResourceStoreRequest request) {
    String path = request.getRequestPath();
    boolean altered = notFound.removeIf(p -> isAtOrBelow(p, path));
    fire(new RepositoryEventExpireNotFoundCaches(this, path, request.getRequestContext(), altered));
  }

  @Override
  public RepositoryMetadataManager getRepositoryMetadataManager() {
    // only a proxy repository caches metadata
    return request -> {};
  }

  private boolean isHosted() {
    return !(this instanceof ProxyRepository || this instanceof GroupRepository);
  }

  protected void handle(final ResourceStoreRequest request, final Action action) {
    for (RequestStrategy strategy : strategies.values()) {
      strategy.onHandle(this, request, action);
    }
  }

  protected void fire(final Event<?> event) {
    registry.fire(event);
  }

  protected File file(final String path) {
    Path file = storage.resolve(path.replaceFirst("^/+", "")).normalize();
    checkArgument(file.startsWith(storage), "Path outside the repository: %s", path);
    return file.toFile();
  }

  /**
   * The paths of the files at and below the given path.
   */
  protected Stream<String> localPaths(final String path) throws IOException {
    Path root = file(path).toPath();
    if (!Files.exists(root)) {
      return Stream.empty();
    }
    return Files.walk(root).filter(Files::isRegularFile).map(p -> "/" + storage.relativize(p).toString().replace(File.separatorChar, '/'));
  }

  protected static boolean isAtOrBelow(final String path, final String root) {
    String base = root.endsWith("/") ? root : root + "/";
    return path.equals(root) || path.startsWith(base);
  }

  protected static ItemNotFoundException notFound(final String path) {
    return new ItemNotFoundException("Item not found: " + path);
  }

  @Override
  public String toString() {
    return id;
  }
}
