/*
 * Describes the connector capability type to the capability framework: its type id, display name,
 * form fields, validation and about page. The TYPE_ID string also names ConnectorCapability, which
 * is how the two are paired. Field ids reuse ConnectorCapabilityConfiguration's keys, so entered
 * values arrive in the map that class parses.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;
import com.telralix.nexus.pluginkit.support.capability.UriValidator;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.CheckboxFormField;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.StringTextFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * {@link ConnectorCapability} descriptor.
 */
@Named(ConnectorCapabilityDescriptor.TYPE_ID)
@Singleton
public class ConnectorCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.messaging.connector";

  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  private final FormField uri = new StringTextFormField(
      ConnectorCapabilityConfiguration.URI,
      messages.uriLabel(),
      messages.uriHelp(),
      FormField.MANDATORY
  );

  /**
   * Marked mandatory like the URI field, whereas the advertise URI below is optional and may be
   * left blank.
   */
  private final FormField advertise = new CheckboxFormField(
      ConnectorCapabilityConfiguration.ADVERTISE,
      messages.advertiseLabel(),
      messages.advertiseHelp(),
      FormField.MANDATORY
  );

  private final FormField advertiseUri = new StringTextFormField(
      ConnectorCapabilityConfiguration.ADVERTISE_URI,
      messages.advertiseUriLabel(),
      messages.advertiseUriHelp(),
      FormField.OPTIONAL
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
    return Arrays.asList(uri, advertise, advertiseUri);
  }

  @Override
  public Validator validator() {
    // Combines the two validators with a logical and, so a configuration is rejected if either the
    // uri check or the advertiseUri check fails.
    return validators().logical().and(
        new UriValidator(ConnectorCapabilityConfiguration.URI),
        new UriValidator(ConnectorCapabilityConfiguration.ADVERTISE_URI)
    );
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    // Updates of an existing capability are checked by the same rules as creation; no per-type
    // uniqueness check is added here, unlike the messaging descriptor.
    return validator();
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("smartproxy.messaging.connector-about.vm");
  }

  private interface Messages
      extends MessageBundle
  {
    /**
     * Default display texts for the type name and for each form field's label and help.
     */
    @DefaultMessage("Smart Proxy: Connector")
    String name();

    @DefaultMessage("URI")
    String uriLabel();

    @DefaultMessage("Configures the connector which will listen for client connections")
    String uriHelp();

    @DefaultMessage("Advertise")
    String advertiseLabel();

    @DefaultMessage("Enable URI advertising")
    String advertiseHelp();

    @DefaultMessage("Advertise URI")
    String advertiseUriLabel();

    /**
     * The help text states the listen-URI fallback that ConnectorCapability.onActivate applies.
     */
    @DefaultMessage("URI which will be advertised to clients for " +
        "establishing connections. Defaults to the URI reported by the connector")
    String advertiseUriHelp();
  }
}
