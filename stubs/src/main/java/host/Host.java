/*
 * Host stand-in: starts one node of the repository-manager host with the plug-in loaded. It builds the
 * container with Eclipse Sisu over the @Named classes on the class path (the plug-in's index),
 * binds the host's services and starts them; stop() shuts the node down.
 *
 * Usage: java host.Host <work directory> <http port>
 */
package host;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.WireModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;

public class Host
{
  /**
   * The plug-in's descriptor component, created at start as the host's plug-in manager does.
   */
  public static final String PLUGIN_CLASS = "com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin";

  private static final Logger log = LoggerFactory.getLogger(Host.class);

  private final HostConfiguration configuration;

  private final int port;

  private Injector injector;

  public Host(final File workDir, final int port) {
    this.configuration = new HostConfiguration(workDir.getAbsoluteFile());
    this.port = port;
  }

  public Injector getInjector() {
    return injector;
  }

  public int getPort() {
    return port;
  }

  public synchronized Host start() throws Exception {
    log.info("Starting node: {} port {}", configuration.getWorkDirectory(), port);
    ClassLoader loader = Host.class.getClassLoader();
    injector = Guice.createInjector(new WireModule(
        new AbstractModule()
        {
          @Override
          protected void configure() {
            bind(ApplicationConfiguration.class).toInstance(configuration);
            bind(Host.class).toInstance(Host.this);
          }
        },
        new SpaceModule(new URLClassSpace(loader), BeanScanning.INDEX)
    ));

    Object plugin = injector.getInstance(loader.loadClass(PLUGIN_CLASS));
    log.info("Plugin: {} {}", plugin.getClass().getMethod("getId").invoke(plugin),
        plugin.getClass().getMethod("getVersion").invoke(plugin));

    log.info("Started");
    return this;
  }

  public synchronized void stop() {
    if (injector == null) {
      return;
    }
    log.info("Stopping");
    injector = null;
    log.info("Stopped");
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
