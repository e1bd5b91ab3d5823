/*
 * Builds the embedded broker service in three passes run in order: built-in defaults, a
 * configuration script that can change them, and overrides applied last. The script runs in an
 * engine picked by the extension of the loader's URL, with this factory bound as owner, the logger
 * as log and the service as service. All broker paths resolve under the broker directory from the
 * owner configuration.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.telralix.nexus.plugins.smartproxy.SmartProxyConfiguration;
import com.telralix.nexus.plugins.smartproxy.internal.Uris;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeBrokerPlugin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

import org.apache.activemq.broker.BrokerPlugin;
import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ByteSize;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.ScriptAccessible;
import org.sonatype.sisu.goodies.common.Time;
import org.sonatype.sisu.goodies.common.io.Closer;

/**
 * Factory for {@link ExtBrokerService}.
 */
@Named
public class ExtBrokerServiceFactory
    extends ComponentSupport
{
  private final File baseDir;

  private final BrokerServiceConfigurationLoader configLoader;

  private final ScriptEngineManager engineManager;

  private final HandshakeBrokerPlugin handshakePlugin;

  @Inject
  public ExtBrokerServiceFactory(final SmartProxyConfiguration ownerConfig,
                                 final BrokerServiceConfigurationLoader configLoader,
                                 final HandshakeBrokerPlugin handshakePlugin)
  {
    this.baseDir = ownerConfig.getBrokerDir();
    log.debug("Base directory: {}", baseDir);

    this.configLoader = Preconditions.checkNotNull(configLoader);

    // Script engines are discovered through this class's class loader instead of the thread
    // context class loader.
    this.engineManager = new ScriptEngineManager(getClass().getClassLoader());

    this.handshakePlugin = Preconditions.checkNotNull(handshakePlugin);
  }

  public ExtBrokerService create() throws Exception {
    ExtBrokerService service = new ExtBrokerService();

    // The script sees the defaults and can change them; the overrides then put the standard
    // plugins first whatever the script set.
    configureDefaults(service);
    configureViaScript(service);
    configureOverrides(service);

    return service;
  }

  /**
   * Get base directory for the broker.
   */
  public File getBaseDir() {
    return baseDir;
  }

  /**
   * Get base temp directory for the broker.
   */
  public File getTempDir() {
    return resolveFile("temp");
  }

  /**
   * Get base store directory for the broker.
   */
  public File getStoreDir() {
    return resolveFile("store");
  }

  /**
   * Helper to resolve a file in base directory.
   */
  @ScriptAccessible
  public File resolveFile(final @NonNls String location) {
    // For example, with base directory /data/broker, resolveFile("store") gives
    // /data/broker/store.
    return new File(getBaseDir(), location);
  }

  protected void configureDefaults(final ExtBrokerService service) throws Exception {
    // we handle the shutdown
    service.setUseShutdownHook(false);

    // turn off advisory support
    service.setAdvisorySupport(false);

    // use jmx, without a remote connector
    service.setUseJmx(true);
    service.getManagementContext().setCreateConnector(false);

    service.setPersistent(true);
    service.setDataDirectoryFile(getBaseDir());
    service.setTmpDataDirectory(getTempDir());

    // The temp store gets the same temp directory as the service, and its doStart empties that
    // directory each time the broker starts it.
    ExtPListStore tstore = new ExtPListStore();
    tstore.setJournalMaxFileLength(ByteSize.megaBytes(32));
    tstore.setDirectory(getTempDir());
    // Here and for the persistence store below, startup fails rather than waiting when another
    // process holds the database lock.
    tstore.setFailIfDatabaseIsLocked(true);
    service.setTempDataStore(tstore);

    ExtKahaDbPersistenceAdapter pa = new ExtKahaDbPersistenceAdapter();

    pa.setJournalMaxFileLength(ByteSize.megaBytes(32));
    pa.setDirectory(getStoreDir());
    pa.setChecksumJournalFiles(true);
    pa.setCheckForCorruptJournalFiles(true);
    pa.getStore().setFailIfDatabaseIsLocked(true);

    service.setPersistenceAdapter(pa);

    // A send that would exceed these limits fails with an error instead of blocking the producer.
    service.getSystemUsage().setSendFailIfNoSpace(true);
    service.setMemoryUsageLimit(ByteSize.megaBytes(64));
    service.setTempUsageLimit(ByteSize.gigaBytes(50));
    service.setStoreUsageLimit(ByteSize.gigaBytes(100));

    //
    // Destination policies
    //

    ExtPolicyEntry entry = service.getDestinationPolicy().defaultEntry();
    configureDefaults(entry);

    // Virtual topics and their per-consumer queues are removed after a day without activity, and
    // they get the shared defaults too.
    entry = service.getDestinationPolicy().forTopic("VirtualTopic.>");
    entry.setGcInactiveDestinations(true);
    entry.setInactiveTimeoutBeforeGC(Time.days(1));
    configureDefaults(entry);

    entry = service.getDestinationPolicy().forQueue("Consumer.*.VirtualTopic.>");
    entry.setGcInactiveDestinations(true);
    entry.setInactiveTimeoutBeforeGC(Time.days(1));
    configureDefaults(entry);
  }

  /**
   * Values shared by every entry configured here; scripts can apply them to entries they create.
   */
  @ScriptAccessible
  public void configureDefaults(final ExtPolicyEntry entry) {
    entry.setOptimizedDispatch(true);
    // Expired messages are not sent to a dead-letter queue under this strategy.
    entry.getDeadLetterStrategy().setProcessExpired(false);
    entry.setProducerFlowControl(false);
  }

  protected void configureViaScript(final ExtBrokerService service) throws Exception {
    URL url = configLoader.getUrl();
    log.info("Configuring via: {}", url);

    // Setup script-engine and bindings
    String ext = Uris.extensionOf(url.toURI());
    log.debug("Loading script engine for extension: {}", ext);
    ScriptEngine engine = engineManager.getEngineByExtension(ext);
    Preconditions.checkState(engine != null, "Unable to load scripting engine for extension: %s", ext);
    log.debug("Using script engine: {}", engine);

    ScriptContext context = new SimpleScriptContext();
    Bindings bindings = context.getBindings(ScriptContext.ENGINE_SCOPE);
    bindings.put("owner", this);
    bindings.put("log", log);
    bindings.put("service", service);

    // Read and evaluate the script
    Reader input = new InputStreamReader(configLoader.getUrl().openStream());
    try {
      engine.eval(input, context);
    }
    finally {
      Closer.close(input);
    }
  }

  protected void configureOverrides(final ExtBrokerService service) {
    // install standard plugins
    List<BrokerPlugin> plugins = Lists.newArrayList();
    // The inspection plugin and the handshake plugin come first, followed by any plugins the
    // script set, so the array passed to setPlugins always begins with these two.
    plugins.add(new DlqInspectionPlugin());
    plugins.add(handshakePlugin);
    if (service.getPlugins() != null) {
      Collections.addAll(plugins, service.getPlugins());
    }
    service.setPlugins(plugins.toArray(new BrokerPlugin[plugins.size()]));
  }
}
