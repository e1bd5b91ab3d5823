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
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * Repository content over HTTP: deployed to a hosted repository, served back, and fetched through
 * a proxy of it on a second node.
 */
public class RepositoryContentTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  private final List<Host> hosts = new ArrayList<>();

  @After
  public void stop() {
    hosts.forEach(Host::stop);
  }

  @Test
  public void deployedItemIsServedAndProxied() throws Exception {
    String r = content(node("a", "R.type=hosted\n"), "R");
    assertEquals("201 ", call("PUT", r + "/g/a/1/a-1.jar", "one"));
    assertEquals("200 one", call("GET", r + "/g/a/1/a-1.jar", null));

    String p = content(node("b", "P.type=proxy\nP.remoteUrl=" + r + "/\n"), "P");
    assertEquals("200 one", call("GET", p + "/g/a/1/a-1.jar", null));
    assertEquals("404", call("GET", p + "/g/a/1/missing.jar", null).substring(0, 3));
  }

  private Host node(final String name, final String repositories) throws Exception {
    File dir = work.newFolder(name);
    Files.createDirectories(dir.toPath().resolve("conf"));
    Files.writeString(dir.toPath().resolve("conf/repositories.properties"), repositories);
    Host host = new Host(dir, 0).start();
    hosts.add(host);
    return host;
  }

  private static String content(final Host host, final String repository) {
    return "http://127.0.0.1:" + host.getPort() + "/content/repositories/" + repository;
  }

  private static String call(final String method, final String url, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(url))
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
    var response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }
}
