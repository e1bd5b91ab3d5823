/*
 * Each test starts one node with hosted R inside group G and a connector on a free port, then
 * drives the node only over HTTP: capabilities are posted to the capability endpoint and content
 * is PUT into repositories. Events are watched by subscribing, over the node's local JMS
 * connection, to per-repository virtual topics and decoding each BytesMessage with EventProtocol.
 * The file feed is checked by polling the published folder, and timing through the platform MBean
 * server. The one JMS connection is opened lazily by subscribe and closed after each test; the
 * Nodes rule stops the host.
 */
package com.telralix.nexus.plugins.smartproxy.event;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import com.telralix.nexus.plugins.smartproxy.Nodes;
import com.telralix.nexus.plugins.smartproxy.event.feed.file.FileSinkCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.event.internal.PublishCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventProtocol;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemCreatedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemDeletedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.PublishStatusEvent;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.ConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.MessagingSystem;
import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Publishing a repository's events on the node's broker, its feed to files, its timing in JMX.
 */
public class PublishTest
{
  @Rule
  public Nodes nodes = new Nodes();

  private Host host;

  private Connection jms;

  @After
  public void stop() throws Exception {
    if (jms != null) {
      jms.close();
    }
  }

  @Test
  public void deployedItemIsPublishedOnTheTopicsOfItsRepositoryAndPublishingGroupsNotForMetaPathsNorWhenDisabled()
      throws Exception
  {
    start();
    // Consumers are opened before the publish capabilities exist, because a non-durable topic
    // delivers only to consumers already present and the status event sent on activation would
    // otherwise be lost.
    MessageConsumer topic = subscribe("R"), group = subscribe("G");
    String publish = capability(PublishCapabilityDescriptor.TYPE_ID, "repository=R");
    assertTrue(((PublishStatusEvent) receive(topic)).getEnabled());
    // With G published too, a deploy to member R also reaches G's topic, carrying G as its
    // repository id, as checked below.
    capability(PublishCapabilityDescriptor.TYPE_ID, "repository=G");
    assertTrue(((PublishStatusEvent) receive(group)).getEnabled());

    // The meta path goes first and must yield no event: the next message on R's topic has to be
    // the jar's, so an event for the meta path would fail the path check.
    put("R", "/.meta/other.txt");
    put("R", "/g/a/1/a-1.jar");
    ItemCreatedEvent created = (ItemCreatedEvent) receive(topic);
    assertEquals("R", created.getRepoId());
    assertEquals("/g/a/1/a-1.jar", created.getPath());
    assertEquals("G", ((ItemCreatedEvent) receive(group)).getRepoId());

    // The update resends the capability's properties as the body with enabled=false in the query;
    // the status event then reports disabled.
    send("PUT", "/service/local/host/capabilities/" + publish + "?enabled=false", "repository=R");
    assertFalse(((PublishStatusEvent) receive(topic)).getEnabled());
    put("R", "/g/a/2/a-2.jar");
    // receive with a timeout returns null when nothing arrives within one second, so a deploy
    // after disabling publishes nothing.
    assertNull(topic.receive(1000));
  }

  @Test
  public void batchOfPathsAddedOrRemovedIsAnItemCreatedOrDeletedMessageForEachPath() throws Exception {
    start();
    MessageConsumer topic = subscribe("R");
    capability(PublishCapabilityDescriptor.TYPE_ID, "repository=R");
    receive(topic);

    // Each newline-separated path in the body becomes its own message; the endpoint answers 204.
    // Message order is not asserted, hence the sets.
    assertEquals(204, send("PUT", "/service/local/host/repositories/R/batch/added", "/a/1.jar\n/a/2.jar\n").statusCode());
    Set<String> created = new HashSet<>();
    for (int i = 0; i < 2; i++) {
      created.add(((ItemCreatedEvent) receive(topic)).getPath());
    }
    assertEquals(Set.of("/a/1.jar", "/a/2.jar"), created);

    assertEquals(204, send("PUT", "/service/local/host/repositories/R/batch/removed", "/a/1.jar\n/a/2.jar\n").statusCode());
    Set<String> deleted = new HashSet<>();
    for (int i = 0; i < 2; i++) {
      deleted.add(((ItemDeletedEvent) receive(topic)).getPath());
    }
    assertEquals(Set.of("/a/1.jar", "/a/2.jar"), deleted);
  }

  @Test
  public void feedEnabledRepositoryEventIsALineInAPublishedFile() throws Exception {
    start();
    File stage = new File(nodes.getRoot(), "stage"), published = new File(nodes.getRoot(), "published");
    stage.mkdir();
    published.mkdir();
    capability(FileSinkCapabilityDescriptor.TYPE_ID, "stageDirectory=" + stage + "&publishDirectory=" + published);
    capability(PublishCapabilityDescriptor.TYPE_ID, "repository=R&feedEnabled=true");
    put("R", "/g/a/1/a-1.jar");
    String lines = "";
    // Up to 50 rounds of 100 ms, about 5 s, rereading every published file each round until the
    // path shows up.
    for (int i = 0; i < 50 && !lines.contains("/g/a/1/a-1.jar"); i++) {
      Thread.sleep(100);
      lines = "";
      for (File file : published.listFiles()) {
        lines += Files.readString(file.toPath());
      }
    }
    // One tab-separated line per event, ending in a newline: a leading field, R, the event type, a
    // field without tabs, R again, then the path; (?s) lets the .* parts span other lines.
    assertTrue(lines, lines.matches("(?s).*\tR\tITEM_CREATED_EVENT\t[^\t]+\tR\t/g/a/1/a-1.jar\n.*"));
    // Nothing may be left in the staging folder once the line is published.
    assertEquals(0, stage.list().length);
  }

  @Test
  public void publishIsCountedByItsStopwatchInJmx() throws Exception {
    start();
    capability(PublishCapabilityDescriptor.TYPE_ID, "repository=R");
    // The trailing ,* accepts any further key properties; iterator().next() throws
    // NoSuchElementException when no such MBean is registered.
    ObjectName name = ManagementFactory.getPlatformMBeanServer()
        .queryNames(new ObjectName("com.telralix.nexus.plugin:name=event.eventPublisher.publish,*"), null)
        .iterator().next();
    // Read before the deploy, so the check is relative to whatever the stopwatch had already
    // counted in this JVM.
    long before = counter(name);
    put("R", "/g/a/1/a-1.jar");
    assertEquals(before + 1, counter(name));
  }

  /**
   * The stopwatch's count, from the sample that its MXBean's sample() operation gives.
   */
  private static long counter(final ObjectName name) throws Exception {
    // Null params and signature invoke the no-argument sample operation; the returned
    // CompositeData holds the count under the key counter.
    return (Long) ((CompositeData) ManagementFactory.getPlatformMBeanServer().invoke(name, "sample", null, null)).get("counter");
  }

  /**
   * Starts a node with a hosted repository R in a group G, and a connector.
   */
  private void start() throws Exception {
    host = nodes.node("node", "R.type=hosted\nG.type=group\nG.members=R\n");
    int port;
    // Binding port 0 lets the OS pick a free port, which is released when the socket closes and
    // then handed to the connector.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    capability(ConnectorCapabilityDescriptor.TYPE_ID, "uri=tcp://127.0.0.1:" + port);
  }

  /**
   * Subscribes to a repository's topic over the node's local (vm://) connection.
   */
  private MessageConsumer subscribe(final String repoId) throws Exception {
    // Created once per test and reused by every later subscribe; stop() closes it.
    if (jms == null) {
      jms = host.getInjector().getInstance(MessagingSystem.class).getLocalConnectionFactory().createConnection();
      jms.start();
    }
    // Non-transacted with automatic acknowledgement, one session per consumer.
    Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // The topic name is the fixed prefix plus the repository id, e.g. VirtualTopic.nexus.event.R
    // for R.
    return session.createConsumer(session.createTopic("VirtualTopic.nexus.event." + repoId));
  }

  private static EventMessage<?> receive(final MessageConsumer consumer) throws Exception {
    // Waits up to 10 s; on timeout receive gives null and the next line fails the test with a
    // NullPointerException.
    BytesMessage message = (BytesMessage) consumer.receive(10000);
    byte[] bytes = new byte[(int) message.getBodyLength()];
    message.readBytes(bytes);
    return new EventProtocol().decode(new ByteArrayInputStream(bytes));
  }

  private String capability(final String type, final String properties) throws Exception {
    HttpResponse<String> added = send("POST", "/service/local/host/capabilities?type=" + type, properties);
    assertTrue(added.body(), added.body().contains("active=\"true\""));
    // The greedy leading .* makes the pattern take the last capability element's id in the body;
    // if nothing matches, replaceAll returns the body unchanged.
    return added.body().replaceAll("(?s).*<capability id=\"([^\"]+)\".*", "$1");
  }

  private void put(final String repoId, final String path) throws Exception {
    assertEquals(201, send("PUT", "/content/repositories/" + repoId + path, "x").statusCode());
  }

  private HttpResponse<String> send(final String method, final String path, final String body) throws Exception {
    // A string body is sent for every method, GET included; a new HttpClient is built per request.
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path))
        .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }
}
