/*
 * Describes the messaging capability type: a display name, an about page, no form fields, and a
 * rule limiting how many instances may be configured. TYPE is what ConnectorCapability's
 * activation condition waits on.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * {@link MessagingCapability} descriptor.
 */
@Named(MessagingCapabilityDescriptor.TYPE_ID)
@Singleton
public class MessagingCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  public static final String TYPE_ID = "smartproxy.messaging";

  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  @Override
  public Validator validator() {
    // uniquePer(TYPE) rejects a second capability of this type, so at most one messaging system is
    // configured.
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
    // An empty field list gives users nothing to enter, and the configuration class reads no
    // properties either.
    return Collections.emptyList();
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("smartproxy.messaging-about.vm");
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Messaging")
    String name();
  }
}
