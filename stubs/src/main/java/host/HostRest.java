/*
 * Host stand-in: serves the plug-in's REST resources (each PlexusResource) at
 * /service/local<resource URI>, {name} segments of the URI being path parameters: GET, PUT, POST and
 * DELETE, XML bodies in and out with XStream (names from the DTOs' JAXB annotations, then the
 * resource's own configureXStream), a String result as text. Each resource's path protection is
 * applied: basic auth of the node's one user (conf/host.properties "host.user"/"host.password",
 * default admin/admin123), and each permission it names must be one that a StaticSecurityResource
 * defines.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;
import org.sonatype.security.realms.tools.StaticSecurityResource;
import org.sonatype.sisu.goodies.common.Properties2;

import static com.google.common.base.Preconditions.checkNotNull;

public class HostRest
    implements HttpHandler
{
  public static final String PATH = "/service/local";

  private static final Logger log = LoggerFactory.getLogger(HostRest.class);

  private static final Pattern PARAMETER = Pattern.compile("\\{([^}]+)\\}");

  private static final Pattern FILTER = Pattern.compile("(\\w+)(?:\\[([^\\]]*)\\])?");

  private final List<PlexusResource> resources;

  private final List<StaticSecurityResource> securityResources;

  private final String credentials;

  @Inject
  public HostRest(final Host host, final List<PlexusResource> resources,
                  final List<StaticSecurityResource> securityResources) throws IOException
  {
    this.resources = checkNotNull(resources);
    this.securityResources = checkNotNull(securityResources);
    File file = new File(host.getConfiguration().getConfigurationDirectory(), "host.properties");
    Properties properties = file.exists() ? Properties2.load(file.toURI().toURL()) : new Properties();
    this.credentials = properties.getProperty("host.user", "admin") + ":"
        + properties.getProperty("host.password", "admin123");
  }

  @Override
  public void handle(final HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath().substring(PATH.length());
      for (PlexusResource resource : resources) {
        Map<String, String> parameters = match(resource.getResourceUri(), path);
        if (parameters != null) {
          serve(exchange, resource, parameters);
          return;
        }
      }
      send(exchange, 404, "text/plain", "No resource at " + path);
    }
  }

  /**
   * The path parameters when the path matches the resource URI template, else null.
   */
  private static Map<String, String> match(final String template, final String path) {
    List<String> names = new ArrayList<>();
    StringBuilder regex = new StringBuilder();
    Matcher parameter = PARAMETER.matcher(template);
    int last = 0;
    while (parameter.find()) {
      regex.append(Pattern.quote(template.substring(last, parameter.start()))).append("([^/]+)");
      names.add(parameter.group(1));
      last = parameter.end();
    }
    Matcher matcher = Pattern.compile(regex.append(Pattern.quote(template.substring(last))).toString()).matcher(path);
    if (!matcher.matches()) {
      return null;
    }
    Map<String, String> parameters = new HashMap<>();
    for (int i = 0; i < names.size(); i++) {
      parameters.put(names.get(i), matcher.group(i + 1));
    }
    return parameters;
  }

  private void serve(final HttpExchange exchange, final PlexusResource resource, final Map<String, String> parameters)
      throws IOException
  {
    int refusal = refusal(exchange, resource.getResourceProtection());
    if (refusal != 0) {
      if (refusal == 401) {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"host\"");
      }
      send(exchange, refusal, "text/plain", refusal == 401 ? "Authentication required" : "Permission denied");
      return;
    }
    String method = exchange.getRequestMethod();
    if (!"GET".equals(method) && !resource.isModifiable()) {
      send(exchange, 405, "text/plain", "Method not allowed");
      return;
    }
    XStream xstream = new XStream()
    {
      @Override
      protected MapperWrapper wrapMapper(final MapperWrapper next) {
        return new JaxbNames(next);
      }
    };
    xstream.alias("validation-response", ValidationResponse.class);
    xstream.alias("validation-message", ValidationMessage.class);
    resource.configureXStream(xstream);
    Request request = new Request();
    request.getAttributes().putAll(parameters);
    Response response = new Response();
    Context context = new Context();
    try {
      Object result = null;
      switch (method) {
        case "GET":
          result = resource.get(context, request, response, new Variant());
          break;
        case "PUT":
          result = resource.put(context, request, response, payload(exchange, resource, xstream));
          break;
        case "POST":
          result = resource.post(context, request, response, payload(exchange, resource, xstream));
          break;
        case "DELETE":
          resource.delete(context, request, response);
          break;
        default:
          send(exchange, 405, "text/plain", "Method not allowed");
          return;
      }
      int code = response.getStatus().getCode();
      if (result instanceof String) {
        send(exchange, code, "text/plain", (String) result);
      }
      else {
        // This stub answers only in XML, while Nexus also serves JSON when the client asks for it.
        send(exchange, code, "application/xml", result == null ? "" : xstream.toXML(result));
      }
    }
    catch (PlexusResourceException e) {
      send(exchange, e.getStatus().getCode(), "application/xml", xstream.toXML(e.getResultObject()));
    }
    catch (ResourceException e) {
      log.debug("{} {}: {}", method, resource.getResourceUri(), e.getMessage(), e);
      send(exchange, e.getStatus().getCode(), "text/plain", e.getMessage());
    }
    catch (XStreamException e) {
      send(exchange, 400, "text/plain", "Cannot read the request body: " + e.getMessage());
    }
    catch (RuntimeException e) {
      log.warn("{} {} failed", method, resource.getResourceUri(), e);
      send(exchange, 500, "text/plain", String.valueOf(e));
    }
  }

  /**
   * The status refusing the request under the resource's path protection, or 0 when it may go on.
   */
  private int refusal(final HttpExchange exchange, final PathProtectionDescriptor protection) {
    if (protection == null) {
      return 0;
    }
    Matcher filter = FILTER.matcher(protection.getFilterExpression());
    while (filter.find()) {
      if ("anon".equals(filter.group(1))) {
        continue;
      }
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      if (authorization == null || !authorization.equals(
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))) {
        return 401;
      }
      if ("perms".equals(filter.group(1))) {
        for (String permission : filter.group(2).split(",")) {
          // In this stub a permission passes when any StaticSecurityResource defines it, whoever
          // is signed in; Shiro's perms filter in Nexus instead asks whether the signed-in user
          // holds that permission.
          if (securityResources.stream().noneMatch(s -> s.getPermissions().contains(permission.trim()))) {
            log.info("Refused {}: permission {} is not defined", protection.getPathPattern(), permission);
            return 403;
          }
        }
      }
    }
    return 0;
  }

  private static Object payload(final HttpExchange exchange, final PlexusResource resource, final XStream xstream)
      throws IOException
  {
    Object payload = resource.getPayloadInstance();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    if (payload == null || body.isBlank()) {
      return payload;
    }
    xstream.alias(xstream.getMapper().serializedClass(payload.getClass()), payload.getClass());
    xstream.allowTypesByWildcard(new String[]{payload.getClass().getPackage().getName() + ".**"});
    return xstream.fromXML(body, payload);
  }

  private static void send(final HttpExchange exchange, final int code, final String type, final String body)
      throws IOException
  {
    Host.respond(exchange, code, type + "; charset=UTF-8", body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * XML names from the DTOs' JAXB annotations: a class by its root element or type name, a field by
   * its name without the leading underscore.
   */
  private static class JaxbNames
      extends MapperWrapper
  {
    JaxbNames(final Mapper wrapped) {
      super(wrapped);
    }

    @Override
    public String serializedClass(final Class type) {
      XmlRootElement root = type == null ? null : (XmlRootElement) type.getAnnotation(XmlRootElement.class);
      if (root != null && !"##default".equals(root.name())) {
        return root.name();
      }
      XmlType xmlType = type == null ? null : (XmlType) type.getAnnotation(XmlType.class);
      if (xmlType != null && !"##default".equals(xmlType.name())) {
        return xmlType.name();
      }
      return super.serializedClass(type);
    }

    @Override
    public String serializedMember(final Class type, final String memberName) {
      String name = super.serializedMember(type, memberName);
      return name.startsWith("_") ? name.substring(1) : name;
    }

    @Override
    public String realMember(final Class type, final String serialized) {
      String name = super.realMember(type, serialized);
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
        try {
          c.getDeclaredField("_" + name);
          return "_" + name;
        }
        catch (NoSuchFieldException e) {
          // look further up
        }
      }
      return name;
    }
  }
}
