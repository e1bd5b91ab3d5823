/*
 * Host stand-in: the UI index page at "/" (each NexusIndexHtmlCustomizer's contribution at the end of
 * its head, a link to each documentation bundle), and the files of each NexusResourceBundle at their
 * paths.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;
import org.sonatype.nexus.plugins.rest.NexusIndexHtmlCustomizer;
import org.sonatype.nexus.plugins.rest.NexusResourceBundle;

import static com.google.common.base.Preconditions.checkNotNull;

public class HostIndex
    implements HttpHandler
{
  private final List<NexusIndexHtmlCustomizer> customizers;

  private final List<NexusResourceBundle> bundles;

  @Inject
  public HostIndex(final List<NexusIndexHtmlCustomizer> customizers, final List<NexusResourceBundle> bundles) {
    this.customizers = checkNotNull(customizers);
    this.bundles = checkNotNull(bundles);
  }

  @Override
  public void handle(final HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath();
      if ("/".equals(path) || "/index.html".equals(path)) {
        Host.respond(exchange, 200, "text/html; charset=UTF-8", indexPage().getBytes(StandardCharsets.UTF_8));
        return;
      }
      for (NexusResourceBundle bundle : bundles) {
        URL url = bundle.getResource(path);
        if (url != null) {
          try (InputStream in = url.openStream()) {
            Host.respond(exchange, 200, URLConnection.guessContentTypeFromName(path), in.readAllBytes());
          }
          return;
        }
      }
      Host.respond(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }
  }

  private String indexPage() {
    Map<String, Object> ctx = new HashMap<>();
    StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<title>Repository manager</title>\n");
    for (NexusIndexHtmlCustomizer customizer : customizers) {
      String contribution = customizer.getPostHeadContribution(ctx);
      if (contribution != null) {
        html.append(contribution).append('\n');
      }
    }
    html.append("</head>\n<body>\n<ul>\n");
    for (NexusResourceBundle bundle : bundles) {
      if (bundle instanceof AbstractDocumentationNexusResourceBundle) {
        AbstractDocumentationNexusResourceBundle docs = (AbstractDocumentationNexusResourceBundle) bundle;
        html.append(String.format("<li><a href=\"%s\">%s</a></li>%n", docs.getPathPrefix() + "index.html", docs.getDescription()));
      }
    }
    return html.append("</ul>\n</body>\n</html>\n").toString();
  }

}
