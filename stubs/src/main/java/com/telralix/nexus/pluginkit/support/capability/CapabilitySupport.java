/*
 * Stand-in for the plug-in kit's CapabilitySupport: base of a capability with a typed configuration,
 * created from its properties on load and update and handed to the on* callbacks; description and
 * status are rendered by the subclass, from templates beside it where it asks for them.
 */
package com.telralix.nexus.pluginkit.support.capability;

import java.util.Map;

import javax.inject.Inject;

import org.sonatype.nexus.plugins.capabilities.Capability;
import org.sonatype.nexus.plugins.capabilities.CapabilityContext;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.support.condition.Conditions;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public abstract class CapabilitySupport<ConfigT>
    extends ComponentSupport
    implements Capability
{
  private Conditions conditions;

  private CapabilityContext context;

  private volatile ConfigT config;

  @Inject
  public void installConditions(final Conditions conditions) {
    this.conditions = checkNotNull(conditions);
  }

  @Override
  public void init(final CapabilityContext context) {
    checkState(this.context == null, "Already initialized");
    this.context = checkNotNull(context);
  }

  protected CapabilityContext context() {
    checkState(context != null, "Not initialized");
    return context;
  }

  /**
   * The conditions, as this capability asks for them.
   */
  protected Conditions conditions() {
    return conditions.forCapability(context().id());
  }

  public ConfigT getConfig() {
    return config;
  }

  protected boolean isConfigured() {
    return config != null;
  }

  protected abstract ConfigT createConfig(Map<String, String> properties) throws Exception;

  @Override
  public void onLoad() throws Exception {
    config = createConfig(context().properties());
    onLoad(config);
  }

  @Override
  public void onUpdate() throws Exception {
    config = createConfig(context().properties());
    onUpdate(config);
  }

  @Override
  public void onRemove() throws Exception {
    onRemove(config);
  }

  @Override
  public void onActivate() throws Exception {
    onActivate(config);
  }

  @Override
  public void onPassivate() throws Exception {
    onPassivate(config);
  }

  protected void onLoad(final ConfigT config) throws Exception {
    // nothing
  }

  protected void onUpdate(final ConfigT config) throws Exception {
    // nothing
  }

  protected void onRemove(final ConfigT config) throws Exception {
    // nothing
  }

  protected void onActivate(final ConfigT config) throws Exception {
    // nothing
  }

  protected void onPassivate(final ConfigT config) throws Exception {
    // nothing
  }

  @Override
  public Condition activationCondition() {
    return null;
  }

  @Override
  public Condition validityCondition() {
    return null;
  }

  @Override
  public String description() throws Exception {
    return renderDescription();
  }

  @Override
  public String status() throws Exception {
    return renderStatus();
  }

  protected String renderDescription() throws Exception {
    return null;
  }

  protected String renderStatus() throws Exception {
    return null;
  }

  protected String render(final String template) throws Exception {
    return render(template, new TemplateParameters());
  }

  protected String render(final String template, final TemplateParameters parameters) throws Exception {
    return Templates.render(getClass(), template, parameters);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + (context == null ? "" : context.id()) + "}";
  }
}
