/*
 * Host stand-in: repository content over HTTP, and the host endpoints that change repositories.
 *
 *   GET|PUT|DELETE /content/repositories/<repo>/<path>       read, deploy, delete an item
 *   DELETE /service/local/host/repositories/<repo>/caches/<path>  expire the caches at/below the path
 *   PUT /service/local/host/repositories/<repo>/localStatus   body IN_SERVICE or OUT_OF_SERVICE
 *   PUT /service/local/host/repositories/<repo>/proxyMode     body ALLOW or BLOCKED_MANUAL (proxy)
 *   PUT /service/local/host/repositories/<repo>/members       body: member ids, comma-separated (group)
 *   PUT /service/local/host/repositories/<repo>/batch/added   body: item paths, one a line (fires the
 *   PUT /service/local/host/repositories/<repo>/batch/removed   batch event of those paths, no more)
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.common.base.Splitter;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.events.RepositoryItemBatchEventAdded;
import org.sonatype.nexus.proxy.events.RepositoryItemBatchEventRemoved;
import org.sonatype.nexus.proxy.item.ContentLocator;
import org.sonatype.nexus.proxy.item.DefaultStorageFileItem;
import org.sonatype.nexus.proxy.item.StorageFileItem;
import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.LocalStatus;
import org.sonatype.nexus.proxy.repository.ProxyMode;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.nexus.proxy.repository.Repository;

public class HostContent
{
  public static final String CONTENT_PATH = "/content/repositories/";

  public static final String HOST_PATH = "/service/local/host/repositories/";

  private static final Logger log = LoggerFactory.getLogger(HostContent.class);

  private final HostRepositories registry;

  public HostContent(final HostRepositories registry) {
    this.registry = registry;
  }

  public void handleContent(final HttpExchange exchange) {
    handle(exchange, CONTENT_PATH, (repository, path) -> {
      if (!repository.getLocalStatus().shouldServiceRequest()) {
        send(exchange, 503, "Repository is out of service: " + repository.getId());
        return;
      }
      ResourceStoreRequest request = new ResourceStoreRequest(path);
      switch (exchange.getRequestMethod()) {
        case "GET":
          StorageItem item = repository.retrieveItem(false, request);
          if (!(item instanceof StorageFileItem)) {
            throw new ItemNotFoundException("Not a file: " + path);
          }
          StorageFileItem file = (StorageFileItem) item;
          exchange.getResponseHeaders().set("Content-Type", file.getMimeType());
          long length = file.getLength();
          exchange.sendResponseHeaders(200, length == 0 ? -1 : Math.max(length, 0));
          try (InputStream in = file.getInputStream(); OutputStream out = exchange.getResponseBody()) {
            ByteStreams.copy(in, out);
          }
          break;
        case "PUT":
          repository.storeItem(false, new DefaultStorageFileItem(repository, request, true, true, new ContentLocator()
          {
            public InputStream getContent() {
              return exchange.getRequestBody();
            }

            public String getMimeType() {
              return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public boolean isReusable() {
              return false;
            }
          }));
          send(exchange, 201, "");
          break;
        case "DELETE":
          repository.deleteItem(false, request);
          send(exchange, 204, "");
          break;
        default:
          send(exchange, 405, exchange.getRequestMethod());
      }
    });
  }

  public void handleHost(final HttpExchange exchange) {
    handle(exchange, HOST_PATH, (repository, path) -> {
      String value = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
      String method = exchange.getRequestMethod();
      if (method.equals("DELETE") && HostRepository.isAtOrBelow(path, "/caches")) {
        ResourceStoreRequest request = new ResourceStoreRequest(path.equals("/caches") ? "/" : path.substring(7));
        repository.expireNotFoundCaches(request);
        if (repository instanceof ProxyRepository) {
          ((ProxyRepository) repository).expireProxyCaches(request);
        }
      }
      else if (method.equals("PUT") && path.equals("/localStatus")) {
        ((HostRepository) repository).setLocalStatus(LocalStatus.valueOf(value));
      }
      else if (method.equals("PUT") && path.equals("/proxyMode") && repository instanceof HostProxyRepository) {
        ((HostProxyRepository) repository).setProxyMode(ProxyMode.valueOf(value));
      }
      else if (method.equals("PUT") && path.equals("/members") && repository instanceof HostGroupRepository) {
        ((HostGroupRepository) repository).setMemberRepositoryIds(
            Splitter.on(',').trimResults().omitEmptyStrings().splitToList(value));
      }
      else if (method.equals("PUT") && (path.equals("/batch/added") || path.equals("/batch/removed"))) {
        List<String> paths = Splitter.on('\n').trimResults().omitEmptyStrings().splitToList(value);
        registry.fire(path.equals("/batch/added") ? new RepositoryItemBatchEventAdded(repository, paths)
            : new RepositoryItemBatchEventRemoved(repository, paths));
      }
      else {
        send(exchange, 404, "No such host endpoint: " + method + " " + exchange.getRequestURI().getPath());
        return;
      }
      send(exchange, 204, "");
    });
  }

  private interface Handler
  {
    void run(Repository repository, String path) throws Exception;
  }

  /**
   * Splits "<prefix><repo>/<path>", looks the repository up and runs the handler, answering its
   * failures.
   */
  private void handle(final HttpExchange exchange, final String prefix, final Handler handler) {
    try {
      String rest = exchange.getRequestURI().getPath().substring(prefix.length());
      int slash = rest.indexOf('/');
      Repository repository = registry.getRepository(slash < 0 ? rest : rest.substring(0, slash));
      handler.run(repository, slash < 0 ? "/" : rest.substring(slash));
    }
    catch (NoSuchRepositoryException | ItemNotFoundException e) {
      send(exchange, 404, e.getMessage());
    }
    catch (IllegalArgumentException e) {
      send(exchange, 400, e.getMessage());
    }
    catch (Exception e) {
      log.warn("{} {} failed", exchange.getRequestMethod(), exchange.getRequestURI(), e);
      send(exchange, 500, e.toString());
    }
    finally {
      exchange.close();
    }
  }

  private static void send(final HttpExchange exchange, final int status, final String message) {
    if (exchange.getResponseCode() != -1) {
      return; // already answering
    }
    try {
      Host.respond(exchange, status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      log.debug("Failed to answer: {}", e.toString());
    }
  }
}
