/*
 * Describes the Smart Proxy logging capability type to the capability framework: its type id,
 * display name, a single XML text area and an about page rendered from a template.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.TextAreaFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * {@link LoggingCapability} descriptor.
 */
@Named(LoggingCapabilityDescriptor.TYPE_ID)
@Singleton
public class LoggingCapabilityDescriptor
  extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.messaging.logging";

  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private interface Messages
    extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Logging")
    String name();

    @DefaultMessage("XML")
    String xmlLabel();

    @DefaultMessage("Logback XML configuration")
    String xmlHelp();
  }

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * The field id equals LoggingCapabilityConfiguration.XML, so the entered text reaches
   * createConfig under the key parseXml reads; the trailing true marks the field as required.
   */
  private final FormField xml = new TextAreaFormField(
      LoggingCapabilityConfiguration.XML,
      messages.xmlLabel(),
      messages.xmlHelp(),
      true
  );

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
    return Arrays.asList(
        xml
    );
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("logging-about.vm");
  }
}
