package com.telralix.nexus.plugins.smartproxy;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Nodes of the host started in a test, each in its own folder of a temporary one, stopped after it.
 */
public class Nodes
    extends ExternalResource
{
  private final TemporaryFolder work = new TemporaryFolder();

  private final List<Host> hosts = new ArrayList<>();

  @Override
  protected void before() throws Throwable {
    work.create();
  }

  @Override
  protected void after() {
    hosts.forEach(Host::stop);
    work.delete();
  }

  public File getRoot() {
    return work.getRoot();
  }

  /**
   * Starts a node in folder {@code name} with the given {@code conf/repositories.properties}.
   */
  public Host node(final String name, final String repositories) throws Exception {
    File dir = work.newFolder(name);
    Files.createDirectories(dir.toPath().resolve("conf"));
    Files.writeString(dir.toPath().resolve("conf/repositories.properties"), repositories);
    Host host = new Host(dir, 0).start();
    hosts.add(host);
    return host;
  }

  public static String content(final Host host, final String repository) {
    return "http://127.0.0.1:" + host.getPort() + "/content/repositories/" + repository;
  }

  /**
   * The response's status code and body, separated by a space.
   */
  public static String call(final String method, final String url, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(url))
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
    var response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }
}
