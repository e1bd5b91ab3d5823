/*
 * Host stand-in: the repository registry. Reads the repositories from
 * <work>/conf/repositories.properties (see the README): for each id, "<id>.type" is hosted, proxy
 * or group; a proxy has "<id>.remoteUrl", a group "<id>.members" (comma-separated ids, in order).
 * At start it serves their content over HTTP and fires a registry-add event for each.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.google.common.base.Splitter;
import com.sun.net.httpserver.HttpServer;
import org.sonatype.nexus.proxy.LocalStorageException;
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.events.RepositoryRegistryEventAdd;
import org.sonatype.nexus.proxy.item.ContentGenerator;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.GroupRepository;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.plexus.appevents.ApplicationEventMulticaster;
import org.sonatype.plexus.appevents.Event;

@Singleton
public class HostRepositories
    implements RepositoryRegistry
{
  public static final String CONFIG_FILE = "repositories.properties";

  private final ApplicationEventMulticaster events;

  private final Map<String, ContentGenerator> generators;

  private final Map<String, HostRepository> repositories = new LinkedHashMap<>();

  @Inject
  public HostRepositories(final Host host,
                          final ApplicationEventMulticaster events,
                          final Map<String, ContentGenerator> generators)
      throws IOException
  {
    this.events = events;
    this.generators = generators;
    HostConfiguration configuration = host.getConfiguration();
    Properties config = new Properties();
    File file = new File(configuration.getConfigurationDirectory(), CONFIG_FILE);
    if (file.isFile()) {
      try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
        config.load(reader);
      }
    }
    File storage = configuration.getWorkingDirectory("storage");
    HostRemoteStorage remoteStorage = new HostRemoteStorage();
    for (String key : new TreeSet<>(config.stringPropertyNames())) {
      if (!key.endsWith(".type")) {
        continue;
      }
      String id = key.substring(0, key.length() - ".type".length());
      File dir = new File(storage, id);
      String type = config.getProperty(key).trim();
      switch (type) {
        case "hosted":
          repositories.put(id, new HostRepository(this, id, dir));
          break;
        case "proxy":
          repositories.put(id, new HostProxyRepository(this, id, dir,
              config.getProperty(id + ".remoteUrl"), remoteStorage));
          break;
        case "group":
          repositories.put(id, new HostGroupRepository(this, id, dir,
              Splitter.on(',').trimResults().omitEmptyStrings().splitToList(config.getProperty(id + ".members", ""))));
          break;
        default:
          throw new IllegalArgumentException("Repository " + id + ": unknown type " + type);
      }
    }
  }

  /**
   * Serves the repositories over HTTP and fires a registry-add event for each.
   */
  public void start(final HttpServer server) {
    HostContent content = new HostContent(this);
    server.createContext(HostContent.CONTENT_PATH, content::handleContent);
    server.createContext(HostContent.HOST_PATH, content::handleHost);
    for (Repository repository : getRepositories()) {
      fire(new RepositoryRegistryEventAdd(repository));
    }
  }

  @Override
  public List<Repository> getRepositories() {
    return new ArrayList<>(repositories.values());
  }

  @Override
  public Repository getRepository(final String repositoryId) throws NoSuchRepositoryException {
    Repository repository = repositories.get(repositoryId);
    if (repository == null) {
      throw new NoSuchRepositoryException(repositoryId);
    }
    return repository;
  }

  @Override
  public <T> T getRepositoryWithFacet(final String repositoryId, final Class<T> facet)
      throws NoSuchRepositoryException
  {
    T repository = getRepository(repositoryId).adaptToFacet(facet);
    if (repository == null) {
      throw new NoSuchRepositoryException(repositoryId);
    }
    return repository;
  }

  @Override
  public List<GroupRepository> getGroupsOfRepository(final Repository repository) {
    return repositories.values().stream()
        .filter(r -> r instanceof GroupRepository)
        .map(r -> (GroupRepository) r)
        .filter(g -> g.getMemberRepositoryIds().contains(repository.getId()))
        .collect(Collectors.toList());
  }

  ContentGenerator getContentGenerator(final String id) throws LocalStorageException {
    ContentGenerator generator = generators.get(id);
    if (generator == null) {
      throw new LocalStorageException("No content generator: " + id);
    }
    return generator;
  }

  void fire(final Event<?> event) {
    events.notifyEventListeners(event);
  }
}
