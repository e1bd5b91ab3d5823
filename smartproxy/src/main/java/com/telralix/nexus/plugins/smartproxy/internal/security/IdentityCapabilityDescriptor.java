/*
 * Describes the identity capability type to the capability framework: its type id, display name,
 * an empty form and an about page rendered from a template. It is a named singleton under TYPE_ID,
 * so the framework can look it up by the same id that TYPE is built from. Its validator allows
 * only one capability of this type, so the system has at most one identity.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * {@link IdentityCapability} descriptor.
 *
 */
@Named(IdentityCapabilityDescriptor.TYPE_ID)
@Singleton
public class IdentityCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.security.identity";

  /**
   * Built once from TYPE_ID so type() and the uniqueness check compare against the same
   * CapabilityType value.
   */
  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  @Override
  public Validator validator() {
    // Uses the support class's validator that permits at most one capability of TYPE, so a second
    // identity capability cannot be created.
    return validators().capability().uniquePer(TYPE);
  }

  @Override
  public CapabilityType type() {
    return TYPE;
  }

  @Override
  public String name() {
    return messages.name();
  }

  @Override
  public List<FormField> formFields() {
    // No form fields, so the user enters no properties; this matches the configuration
    // constructor, which reads nothing from its map.
    return Collections.emptyList();
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("smartproxy.security.identity-about.vm");
  }

  /**
   * I18N messages.
   *
   */
  private static interface Messages
      extends MessageBundle
  {
    /**
     * The default text is used when no localized bundle overrides name().
     */
    @DefaultMessage("Smart Proxy: Identity")
    String name();
  }
}
