/*
 * Host stand-in: HTTP endpoints of the capability registry (see the README).
 *   GET    /service/local/host/capabilities              every capability, as XML
 *   GET    /service/local/host/capabilities/<id>         one capability
 *   POST   /service/local/host/capabilities?type=T[&enabled=false][&notes=N]   add; body: the
 *          properties, form-encoded (key=value&...)
 *   PUT    /service/local/host/capabilities/<id>?enabled=E[&notes=N]            update; body as POST
 *   DELETE /service/local/host/capabilities/<id>         remove
 *   GET    /service/local/host/capability-types          every type: name, form fields and about text
 * A refused add or update answers 400 with one "key: message" line per validation error.
 */
package host;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.common.base.Splitter;
import com.google.common.escape.Escaper;
import com.google.common.io.ByteStreams;
import com.google.common.xml.XmlEscapers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityContext;
import org.sonatype.nexus.plugins.capabilities.CapabilityDescriptor;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;

import static org.sonatype.nexus.plugins.capabilities.CapabilityIdentity.capabilityIdentity;
import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * Serves the capability registry over the JDK HTTP server. install registers two contexts. The
 * first is the capabilities path, which handle routes on the trailing id and the request method.
 * The second lists each descriptor with its form fields and about text. Responses are XML built by
 * hand with Guava's escapers, and element() writes a failing getter's exception as that element's
 * text instead of failing the whole request. Query strings and bodies are both read as
 * form-encoded pairs: a key without '=' maps to an empty string, and a repeated key keeps its last
 * value. Validation errors and argument errors answer 400, and anything else answers 500.
 */
public class CapabilitiesResource
{
  public static final String PATH = "/service/local/host/capabilities";

  public static final String TYPES_PATH = "/service/local/host/capability-types";

  private static final Logger log = LoggerFactory.getLogger(CapabilitiesResource.class);

  private static final Escaper text = XmlEscapers.xmlContentEscaper();

  private static final Escaper attribute = XmlEscapers.xmlAttributeEscaper();

  private final HostCapabilityRegistry registry;

  public CapabilitiesResource(final HostCapabilityRegistry registry) {
    this.registry = registry;
  }

  public void install(final HttpServer server) {
    server.createContext(PATH, this::handle);
    server.createContext(TYPES_PATH, exchange -> {
      StringBuilder xml = new StringBuilder("<capabilityTypes>\n");
      for (CapabilityDescriptor descriptor : registry.descriptors()) {
        xml.append("<capabilityType id=\"").append(attribute.escape(descriptor.type().toString()))
            .append("\" name=\"").append(attribute.escape(descriptor.name())).append("\">\n");
        for (FormField field : descriptor.formFields()) {
          xml.append("<field id=\"").append(attribute.escape(field.getId())).append("\" type=\"").append(field.getType())
              .append("\" required=\"").append(field.isRequired()).append("\" label=\"")
              .append(attribute.escape(field.getLabel())).append("\"/>\n");
        }
        element(xml, "about", descriptor::about);
        xml.append("</capabilityType>\n");
      }
      respond(exchange, 200, xml.append("</capabilityTypes>\n").toString());
    });
  }

  private void handle(final HttpExchange exchange) throws IOException {
    String id = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/|/$", "");
    Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
    String method = exchange.getRequestMethod();
    try {
      if (id.isEmpty() && "GET".equals(method)) {
        StringBuilder xml = new StringBuilder("<capabilities>\n");
        registry.getAll().forEach(reference -> xml.append(xml(reference)));
        respond(exchange, 200, xml.append("</capabilities>\n").toString());
      }
      else if (id.isEmpty() && "POST".equals(method)) {
        CapabilityReference reference = registry.add(capabilityType(query.get("type")),
            !"false".equals(query.get("enabled")), query.get("notes"), form(body(exchange)));
        respond(exchange, 201, xml(reference));
      }
      else if (!id.isEmpty() && registry.get(capabilityIdentity(id)) == null) {
        respond(exchange, 404, "No capability " + id + "\n");
      }
      else if ("GET".equals(method)) {
        respond(exchange, 200, xml(registry.get(capabilityIdentity(id))));
      }
      else if ("PUT".equals(method)) {
        respond(exchange, 200, xml(registry.update(capabilityIdentity(id), !"false".equals(query.get("enabled")),
            query.get("notes"), form(body(exchange)))));
      }
      else if ("DELETE".equals(method)) {
        registry.remove(capabilityIdentity(id));
        respond(exchange, 204, null);
      }
      else {
        respond(exchange, 405, method + " not allowed\n");
      }
    }
    catch (InvalidConfigurationException e) {
      StringBuilder lines = new StringBuilder();
      for (ValidationMessage message : e.getValidationResponse().getValidationErrors()) {
        lines.append(message).append('\n');
      }
      respond(exchange, 400, lines.toString());
    }
    catch (IllegalArgumentException e) {
      respond(exchange, 400, e.getMessage() + "\n");
    }
    catch (Exception e) {
      log.warn("Capability request failed: {} {}", method, exchange.getRequestURI(), e);
      respond(exchange, 500, e + "\n");
    }
  }

  private static String xml(final CapabilityReference reference) {
    CapabilityContext context = reference.context();
    StringBuilder xml = new StringBuilder("<capability id=\"").append(attribute.escape(context.id().toString()))
        .append("\" type=\"").append(attribute.escape(context.type().toString()))
        .append("\" enabled=\"").append(context.isEnabled())
        .append("\" active=\"").append(context.isActive()).append("\">\n");
    element(xml, "notes", context::notes);
    element(xml, "state", context::stateDescription);
    element(xml, "description", reference.capability()::description);
    element(xml, "status", reference.capability()::status);
    context.properties().forEach((key, value) -> xml.append("<property key=\"").append(attribute.escape(key))
        .append("\">").append(value == null ? "" : text.escape(value)).append("</property>\n"));
    return xml.append("</capability>\n").toString();
  }

  /**
   * Appends the element with the value's text, leaving it out for null; a failure is its text.
   */
  private static void element(final StringBuilder xml, final String name, final Callable<String> value) {
    String content;
    try {
      content = value.call();
    }
    catch (Exception e) {
      content = "Failed: " + e;
    }
    if (content != null) {
      xml.append('<').append(name).append('>').append(text.escape(content)).append("</").append(name).append(">\n");
    }
  }

  private static String body(final HttpExchange exchange) throws IOException {
    return new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
  }

  private static Map<String, String> form(final String encoded) {
    Map<String, String> values = new HashMap<>();
    if (encoded != null) {
      for (String pair : Splitter.on('&').omitEmptyStrings().split(encoded)) {
        int eq = pair.indexOf('=');
        values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private static void respond(final HttpExchange exchange, final int code, final String body) throws IOException {
    Host.respond(exchange, code, code < 300 && code != 204 ? "application/xml" : "text/plain",
        body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    exchange.close();
  }
}
