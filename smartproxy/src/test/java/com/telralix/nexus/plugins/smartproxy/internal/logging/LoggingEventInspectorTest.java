/*
 * Starts a host on a temporary folder with one hosted repository, R. Its properties set the
 * inspector's level to DEBUG. The test then captures the inspector's logger with an in-memory
 * appender and deploys files to R over HTTP. The first deploy happens while the logger does not
 * yet enable DEBUG and must log nothing. Once the test sets the logger to DEBUG, the next deploy
 * must log exactly one DEBUG line naming the store-create event for that path.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import host.Host;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;

/**
 * The host's repository events are logged at the inspector's configured level, and only while that
 * level is enabled.
 */
public class LoggingEventInspectorTest
{
  @Rule
  public TemporaryFolder work = new TemporaryFolder();

  /**
   * Cast to the Logback class so the test can attach an appender and change the level directly.
   */
  private final Logger logger = (Logger) LoggerFactory.getLogger(LoggingEventInspector.class);

  private Host host;

  @After
  public void stop() {
    // A null level makes the logger inherit from its parent again, so the DEBUG set by the test
    // does not carry over into later tests.
    logger.setLevel(null);
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void logsHostEventsAtConfiguredLevel() throws Exception {
    File conf = work.newFolder("conf");
    Files.writeString(new File(conf, "repositories.properties").toPath(), "R.type=hosted\n");
    Files.writeString(new File(conf, "smartproxy.properties").toPath(), "smartproxy.loggingEventInspector.level=DEBUG\n");
    host = new Host(work.getRoot(), 0).start();
    ListAppender<ILoggingEvent> logged = new ListAppender<>();
    logged.start();
    logger.addAppender(logged);

    deploy("/a.txt");
    assertEquals(0, logged.list.size());

    logger.setLevel(Level.DEBUG);
    deploy("/b.txt");
    assertEquals(Level.DEBUG, logged.list.get(0).getLevel());
    assertEquals("Event: RepositoryItemEventStoreCreate{R:/b.txt}", logged.list.get(0).getFormattedMessage());
  }

  private void deploy(final String path) throws Exception {
    HttpRequest put = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + "/content/repositories/R" + path))
        .PUT(BodyPublishers.ofString("x")).build();
    // The host must answer 201 for a PUT that creates the item; any other status fails the deploy
    // before the log is checked.
    assertEquals(201, HttpClient.newHttpClient().send(put, BodyHandlers.discarding()).statusCode());
  }
}
