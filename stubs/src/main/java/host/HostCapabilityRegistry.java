/*
 * Host stand-in: the capability registry. Capabilities (type, id, enabled, notes, properties) are kept
 * in conf/capabilities.xml of the work directory and loaded at start; each capability and descriptor
 * is created through the container by its type id (@Named(TYPE_ID)). Properties are validated by the
 * descriptor's validator on add and update. A capability is active while it is enabled, loaded and its
 * activation condition is satisfied: the registry follows the conditions' events on the event bus and
 * activates or passivates it; a capability whose validity condition fails is removed.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Key;
import com.google.inject.name.Names;
import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.nexus.plugins.capabilities.Capability;
import org.sonatype.nexus.plugins.capabilities.CapabilityContext;
import org.sonatype.nexus.plugins.capabilities.CapabilityDescriptor;
import org.sonatype.nexus.plugins.capabilities.CapabilityEvent;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.ConditionEvent;
import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityBooterSupport;
import org.sonatype.sisu.goodies.eventbus.EventBus;

import static com.google.common.base.Preconditions.checkArgument;
import static org.sonatype.nexus.plugins.capabilities.CapabilityIdentity.capabilityIdentity;
import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * Keeps capabilities in insertion order in a map guarded by the registry's lock. Every add, update
 * and remove saves them as a java.util.Properties XML file, written to a temporary file that is
 * then moved over the old one. Each entry is both the reference and the context handed to its
 * capability. After a successful onLoad it registers on the event bus and binds its validity and
 * activation conditions, and refresh() then activates or passivates it from enabled, loaded and
 * the last activation event. A failed lifecycle call becomes the entry's state description instead
 * of being thrown, and a validity condition that turns unsatisfied removes the entry.
 */
@Singleton
public class HostCapabilityRegistry
    implements CapabilityRegistry
{
  private static final Logger log = LoggerFactory.getLogger(HostCapabilityRegistry.class);

  private final BeanLocator beanLocator;

  private final EventBus eventBus;

  private final File file;

  private final Map<CapabilityIdentity, Entry> entries = new LinkedHashMap<>();

  @Inject
  public HostCapabilityRegistry(final BeanLocator beanLocator, final EventBus eventBus,
                                final ApplicationConfiguration configuration)
  {
    this.beanLocator = beanLocator;
    this.eventBus = eventBus;
    this.file = new File(configuration.getConfigurationDirectory(), "capabilities.xml");
  }

  /**
   * Loads the stored capabilities, runs every booter and adds the HTTP endpoints.
   */
  public void start(final Host host) throws IOException {
    load();
    for (BeanEntry<?, CapabilityBooterSupport> booter : beanLocator.locate(Key.get(CapabilityBooterSupport.class))) {
      log.info("Booting: {}", booter.getImplementationClass().getName());
      booter.getValue().start(this);
    }
    new CapabilitiesResource(this).install(host.getHttpServer());
  }

  /**
   * Passivates and lets go of every capability (the node stops).
   */
  public synchronized void stop() {
    for (Entry entry : entries.values()) {
      entry.release();
    }
    entries.clear();
  }

  private synchronized void load() throws IOException {
    if (!file.isFile()) {
      return;
    }
    Properties stored = new Properties();
    try (InputStream input = new FileInputStream(file)) {
      stored.loadFromXML(input);
    }
    for (String id : Splitter.on(',').omitEmptyStrings().split(stored.getProperty("ids", ""))) {
      String prefix = id + ".property.";
      Map<String, String> properties = new HashMap<>();
      for (String key : stored.stringPropertyNames()) {
        if (key.startsWith(prefix)) {
          properties.put(key.substring(prefix.length()), stored.getProperty(key));
        }
      }
      try {
        create(capabilityIdentity(id), capabilityType(stored.getProperty(id + ".type")),
            Boolean.parseBoolean(stored.getProperty(id + ".enabled")), stored.getProperty(id + ".notes"), properties);
      }
      catch (RuntimeException e) {
        log.warn("Could not load capability {}", id, e);
      }
    }
    log.info("Loaded {} capabilities", entries.size());
  }

  private void save() throws IOException {
    Properties stored = new Properties();
    stored.setProperty("ids", Joiner.on(',').join(entries.keySet()));
    for (Entry entry : entries.values()) {
      stored.setProperty(entry.id + ".type", entry.type.toString());
      stored.setProperty(entry.id + ".enabled", String.valueOf(entry.enabled));
      if (entry.notes != null) {
        stored.setProperty(entry.id + ".notes", entry.notes);
      }
      entry.properties.forEach((key, value) -> {
        if (value != null) {
          stored.setProperty(entry.id + ".property." + key, value);
        }
      });
    }
    File tmp = new File(file.getPath() + ".tmp");
    try (OutputStream output = new FileOutputStream(tmp)) {
      stored.storeToXML(output, "capabilities");
    }
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  @Override
  public synchronized CapabilityReference add(final CapabilityType type, final boolean enabled, final String notes,
                                              final Map<String, String> properties)
      throws InvalidConfigurationException, IOException
  {
    validate(descriptor(type).validator(), properties);
    Entry entry = create(capabilityIdentity(UUID.randomUUID().toString().replace("-", "").substring(0, 16)),
        type, enabled, notes, properties);
    save();
    return entry;
  }

  @Override
  public synchronized CapabilityReference update(final CapabilityIdentity id, final boolean enabled,
                                                 final String notes, final Map<String, String> properties)
      throws InvalidConfigurationException, IOException
  {
    Entry entry = entries.get(id);
    checkArgument(entry != null, "No capability with id %s", id);
    validate(entry.descriptor.validator(id), properties);
    eventBus.post(new CapabilityEvent.BeforeUpdate(entry));
    entry.enabled = enabled;
    entry.notes = notes;
    entry.properties = new HashMap<>(properties);
    if (entry.loaded) {
      try {
        entry.capability.onUpdate();
      }
      catch (Exception e) {
        entry.failed("update", e);
      }
    }
    save();
    eventBus.post(new CapabilityEvent.AfterUpdate(entry));
    entry.refresh();
    return entry;
  }

  @Override
  public synchronized CapabilityReference remove(final CapabilityIdentity id) throws IOException {
    Entry entry = entries.remove(id);
    if (entry != null) {
      entry.release();
      try {
        entry.capability.onRemove();
      }
      catch (Exception e) {
        log.warn("Could not remove capability {}", entry, e);
      }
      save();
      log.info("Removed {}", entry);
    }
    return entry;
  }

  @Override
  public synchronized CapabilityReference get(final CapabilityIdentity id) {
    return entries.get(id);
  }

  @Override
  public synchronized Collection<? extends CapabilityReference> get(final Predicate<CapabilityReference> filter) {
    return entries.values().stream().filter(filter::apply).collect(Collectors.toList());
  }

  @Override
  public synchronized Collection<? extends CapabilityReference> getAll() {
    return new ArrayList<>(entries.values());
  }

  /**
   * The descriptor of every capability type in the container.
   */
  public List<CapabilityDescriptor> descriptors() {
    List<CapabilityDescriptor> descriptors = new ArrayList<>();
    beanLocator.locate(Key.get(CapabilityDescriptor.class)).forEach(bean -> descriptors.add(bean.getValue()));
    return descriptors;
  }

  private CapabilityDescriptor descriptor(final CapabilityType type) {
    for (BeanEntry<?, CapabilityDescriptor> bean : beanLocator.locate(Key.get(CapabilityDescriptor.class, Names.named(type.toString())))) {
      return bean.getValue();
    }
    throw new IllegalArgumentException("No capability type " + type);
  }

  private Entry create(final CapabilityIdentity id, final CapabilityType type, final boolean enabled,
                       final String notes, final Map<String, String> properties)
  {
    CapabilityDescriptor descriptor = descriptor(type);
    Capability capability = null;
    for (BeanEntry<?, Capability> bean : beanLocator.locate(Key.get(Capability.class, Names.named(type.toString())))) {
      capability = bean.getProvider().get();
      break;
    }
    checkArgument(capability != null, "No capability of type %s", type);
    Entry entry = new Entry(id, type, descriptor, capability, enabled, notes, properties);
    capability.init(entry);
    entries.put(id, entry);
    entry.load();
    return entry;
  }

  private static void validate(final Validator validator, final Map<String, String> properties)
      throws InvalidConfigurationException
  {
    ValidationResult result = validator == null ? ValidationResult.VALID : validator.validate(properties);
    if (!result.isValid()) {
      ValidationResponse response = new ValidationResponse();
      for (ValidationResult.Violation violation : result.violations()) {
        response.addValidationError(new ValidationMessage(violation.key(), violation.message()));
      }
      throw new InvalidConfigurationException(response);
    }
  }

  /**
   * A registered capability, as the registry's users and the capability itself see it.
   */
  private class Entry
      implements CapabilityReference, CapabilityContext
  {
    private final CapabilityIdentity id;

    private final CapabilityType type;

    private final CapabilityDescriptor descriptor;

    private final Capability capability;

    private volatile boolean enabled;

    private volatile String notes;

    private volatile Map<String, String> properties;

    private volatile boolean loaded;

    private volatile boolean active;

    private volatile String failure;

    private Condition activationCondition;

    private Condition validityCondition;

    private boolean activationSatisfied = true;

    private Entry(final CapabilityIdentity id, final CapabilityType type, final CapabilityDescriptor descriptor,
                  final Capability capability, final boolean enabled, final String notes,
                  final Map<String, String> properties)
    {
      this.id = id;
      this.type = type;
      this.descriptor = descriptor;
      this.capability = capability;
      this.enabled = enabled;
      this.notes = notes;
      this.properties = new HashMap<>(properties);
    }

    private void load() {
      log.info("Loading {}", this);
      try {
        capability.onLoad();
        loaded = true;
      }
      catch (Exception e) {
        failed("load", e);
        return;
      }
      eventBus.register(this);
      validityCondition = capability.validityCondition();
      if (validityCondition != null) {
        validityCondition.bind();
      }
      activationCondition = capability.activationCondition();
      if (activationCondition != null) {
        activationSatisfied = activationCondition.bind().isSatisfied();
      }
      refresh();
    }

    private void release() {
      enabled = false;
      refresh();
      eventBus.unregister(this);
      if (activationCondition != null) {
        activationCondition.release();
      }
      if (validityCondition != null) {
        validityCondition.release();
      }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handle(final ConditionEvent event) {
      synchronized (HostCapabilityRegistry.this) {
        if (event.getCondition() == activationCondition) {
          activationSatisfied = event.isSatisfied();
          refresh();
        }
        else if (event.getCondition() == validityCondition && !event.isSatisfied() && entries.get(id) == this) {
          log.info("{} no longer valid: {}", this, validityCondition.explainUnsatisfied());
          try {
            remove(id);
          }
          catch (IOException e) {
            log.warn("Could not remove {}", this, e);
          }
        }
      }
    }

    private void refresh() {
      boolean activate = enabled && loaded && activationSatisfied;
      if (activate && !active) {
        try {
          capability.onActivate();
          active = true;
          failure = null;
          log.info("Activated {}", this);
        }
        catch (Exception e) {
          failed("activate", e);
          return;
        }
        eventBus.post(new CapabilityEvent.AfterActivated(this));
      }
      else if (!activate && active) {
        active = false;
        eventBus.post(new CapabilityEvent.BeforePassivated(this));
        try {
          capability.onPassivate();
          log.info("Passivated {}", this);
        }
        catch (Exception e) {
          failed("passivate", e);
        }
      }
    }

    private void failed(final String action, final Exception e) {
      failure = "Could not " + action + ": " + e;
      log.warn("Could not {} {}", action, this, e);
    }

    @Override
    public CapabilityContext context() {
      return this;
    }

    @Override
    public Capability capability() {
      return capability;
    }

    @Override
    public <T extends Capability> T capabilityAs(final Class<T> type) {
      return type.cast(capability);
    }

    @Override
    public CapabilityIdentity id() {
      return id;
    }

    @Override
    public CapabilityType type() {
      return type;
    }

    @Override
    public CapabilityDescriptor descriptor() {
      return descriptor;
    }

    @Override
    public Map<String, String> properties() {
      return Collections.unmodifiableMap(properties);
    }

    @Override
    public String notes() {
      return notes;
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }

    @Override
    public boolean isActive() {
      return active;
    }

    @Override
    public String stateDescription() {
      if (failure != null) {
        return failure;
      }
      if (!enabled) {
        return "Disabled";
      }
      if (active) {
        return "Active";
      }
      return activationCondition == null ? "Not active" : activationCondition.explainUnsatisfied();
    }

    @Override
    public String toString() {
      return type + " capability " + id;
    }
  }
}
