/*
 * Host stand-in: the remote storage of proxy repositories, fetching items over HTTP (JDK client).
 */
package host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.item.AbstractStorageItem;
import org.sonatype.nexus.proxy.item.ContentLocator;
import org.sonatype.nexus.proxy.item.DefaultStorageFileItem;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.nexus.proxy.repository.RemoteRepositoryStorage;

public class HostRemoteStorage
    implements RemoteRepositoryStorage
{
  private final HttpClient client = HttpClient.newBuilder()
      .followRedirects(HttpClient.Redirect.NORMAL)
      .connectTimeout(Duration.ofSeconds(10))
      .build();

  @Override
  public AbstractStorageItem retrieveItem(final ProxyRepository repository,
                                          final ResourceStoreRequest request,
                                          final String baseUrl)
      throws ItemNotFoundException, IOException
  {
    HttpResponse<byte[]> response;
    URI uri;
    try {
      uri = URI.create(baseUrl.replaceFirst("/+$", "")
          + new URI(null, null, request.getRequestPath(), null).toASCIIString());
      response = client.send(HttpRequest.newBuilder(uri).GET().build(), BodyHandlers.ofByteArray());
    }
    catch (URISyntaxException e) {
      throw new IOException(e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException(e.toString());
    }
    if (response.statusCode() == 404) {
      throw new ItemNotFoundException("Remote item not found: " + uri);
    }
    if (response.statusCode() != 200) {
      throw new IOException("Remote " + uri + " answered " + response.statusCode());
    }
    byte[] body = response.body();
    String mimeType = response.headers().firstValue("Content-Type").orElse("application/octet-stream");
    DefaultStorageFileItem item = new DefaultStorageFileItem(repository, request, true, true, new ContentLocator()
    {
      public InputStream getContent() {
        return new ByteArrayInputStream(body);
      }

      public String getMimeType() {
        return mimeType;
      }

      public boolean isReusable() {
        return true;
      }
    });
    item.setLength(body.length);
    return item;
  }
}
