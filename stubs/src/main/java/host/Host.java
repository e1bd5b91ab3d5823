/*
 * Host stand-in: starts one node of the repository-manager host with the plug-in loaded. It builds the
 * container with Eclipse Sisu over the @Named classes on the class path (the plug-in's index),
 * binds the host's services and starts them; stop() shuts the node down.
 *
 * Usage: java host.Host <work directory> <http port>
 */
package host;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.inject.Guice;
import com.google.inject.Injector;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.WireModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Host
{
  /**
   * The plug-in's descriptor component, created at start as the host's plug-in manager does.
   */
  public static final String PLUGIN_CLASS = "com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin";

  private static final Logger log = LoggerFactory.getLogger(Host.class);

  private final HostConfiguration configuration;

  private int port;

  private Injector injector;

  private HttpServer httpServer;

  private ExecutorService httpThreads;

  public Host(final File workDir, final int port) {
    this.configuration = new HostConfiguration(workDir.getAbsoluteFile());
    this.port = port;
  }

  public HostConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * The node's HTTP server; the host's parts add their contexts to it at start.
   */
  public HttpServer getHttpServer() {
    return httpServer;
  }

  public Injector getInjector() {
    return injector;
  }

  /**
   * The HTTP port; once started, the bound one (a free port when 0 was given).
   */
  public int getPort() {
    return port;
  }

  public synchronized Host start() throws Exception {
    log.info("Starting node: {} port {}", configuration.getWorkDirectory(), port);
    ClassLoader loader = Host.class.getClassLoader();
    httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    port = httpServer.getAddress().getPort();
    httpThreads = Executors.newCachedThreadPool();
    httpServer.setExecutor(httpThreads);
    injector = Guice.createInjector(new WireModule(
        new HostModule(this),
        new SpaceModule(new URLClassSpace(loader), BeanScanning.INDEX)
    ));
    injector.getInstance(HostLogging.class).apply();

    Object plugin = injector.getInstance(loader.loadClass(PLUGIN_CLASS));
    log.info("Plugin: {} {}", plugin.getClass().getMethod("getId").invoke(plugin),
        plugin.getClass().getMethod("getVersion").invoke(plugin));

    injector.getInstance(HostCapabilityRegistry.class).start(this);
    injector.getInstance(HostRepositories.class).start(httpServer);
    httpServer.createContext(HostRest.PATH + "/", injector.getInstance(HostRest.class));
    httpServer.createContext("/", injector.getInstance(HostIndex.class));
    httpServer.start();
    log.info("Started: http://127.0.0.1:{}/", port);
    return this;
  }

  public synchronized void stop() {
    if (injector == null) {
      return;
    }
    log.info("Stopping");
    injector.getInstance(HostEvents.class).stop(this);
    injector.getInstance(HostCapabilityRegistry.class).stop();
    httpServer.stop(0);
    httpThreads.shutdownNow();
    injector = null;
    log.info("Stopped");
  }

  /**
   * Answers an HTTP exchange: the status, the content type (none when null) and the body (no body
   * when empty or 204).
   */
  static void respond(final HttpExchange exchange, final int code, final String type, final byte[] body)
      throws IOException
  {
    if (type != null) {
      exchange.getResponseHeaders().set("Content-Type", type);
    }
    boolean empty = code == 204 || body.length == 0;
    exchange.sendResponseHeaders(code, empty ? -1 : body.length);
    if (!empty) {
      exchange.getResponseBody().write(body);
    }
  }

  public static void main(final String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: java host.Host <work directory> <http port>");
      System.exit(2);
    }
    Host host = new Host(new File(args[0]), Integer.parseInt(args[1])).start();
    CountDownLatch stopped = new CountDownLatch(1);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      host.stop();
      stopped.countDown();
    }));
    stopped.await();
  }
}
