/*
 * Describes the secure connector capability to the capability framework: its type, display name,
 * form fields and about text. TYPE_ID is also the @Named value of SecureConnectorCapability, which
 * links this descriptor to that implementation. The form field keys are the configuration's PORT,
 * ADDRESS and ADVERTISE_URI constants, so entered values arrive under the keys that
 * SecureConnectorCapabilityConfiguration's map constructor reads. Labels and help texts come from
 * a message bundle with default messages.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.NumberTextFormField;
import org.sonatype.nexus.formfields.StringTextFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityConfiguration.ADDRESS;
import static com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityConfiguration.ADVERTISE_URI;
import static com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityConfiguration.PORT;
import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * {@link SecureConnectorCapability} descriptor.
 */
@Named(SecureConnectorCapabilityDescriptor.TYPE_ID)
@Singleton
public class SecureConnectorCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  /**
   * The same string names this descriptor and the capability class, and it prefixes the about and
   * status template names.
   */
  @NonNls
  public static final String TYPE_ID = "smartproxy.messaging.secure-connector";

  /**
   * Built once from TYPE_ID and returned by type(), so both values identify the same capability
   * type.
   */
  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Every field is optional. An empty value falls back to the configuration defaults.
   */
  private final FormField port = new NumberTextFormField(
      PORT,
      messages.portLabel(),
      messages.portHelp(),
      false
  );

  /**
   * Free text with no check here. Any value reaches parseAddress and then becomes the host of the
   * ssl URI on activation.
   */
  private final FormField address = new StringTextFormField(
      ADDRESS,
      messages.addressLabel(),
      messages.addressHelp(),
      false
  );

  /**
   * Entered as text and turned into a URI by the configuration. When the property is absent,
   * activation advertises the listen URI.
   */
  private final FormField advertiseUri = new StringTextFormField(
      ADVERTISE_URI,
      messages.advertiseUriLabel(),
      messages.advertiseUriHelp(),
      false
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
    // List order is the order the form shows the fields: address, port, advertise URI.
    return Arrays.asList(address, port, advertiseUri);
  }

  @Override
  protected String renderAbout() throws Exception {
    // The template name is TYPE_ID plus "-about.vm". The capability's status template uses the
    // same prefix with "-status.vm".
    return render("smartproxy.messaging.secure-connector-about.vm");
  }

  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Secure Connector")
    String name();

    @DefaultMessage("Port")
    String portLabel();

    /**
     * Help texts restate DEFAULT_PORT and DEFAULT_ADDRESS. They must change together with those
     * constants.
     */
    @DefaultMessage("Configures the port which the connector which will listen for client connections; Defaults to '0' which will use a random port.")
    String portHelp();

    @DefaultMessage("Address")
    String addressLabel();

    @DefaultMessage("Configures the address which the connector will bind to.  Defaults to 0.0.0.0 to bind to all addresses.")
    String addressHelp();

    @DefaultMessage("Advertise URI")
    String advertiseUriLabel();

    /**
     * The fallback is the connector's listen URI with options stripped, as set up on activation.
     */
    @DefaultMessage("URI which will be advertised to clients for establishing connections. Defaults to the URI reported by the connector.")
    String advertiseUriHelp();
  }
}
