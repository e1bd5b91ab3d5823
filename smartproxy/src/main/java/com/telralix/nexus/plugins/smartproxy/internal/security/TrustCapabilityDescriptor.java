/*
 * Describes the trust capability type: its id, name, about template and one required text area
 * where the user pastes a PEM certificate. The form field and the validator use the same
 * CERTIFICATE key that TrustCapabilityConfiguration reads, so a value that fails PEM decoding is
 * reported against that field. Unlike the identity descriptor, it places no limit on how many
 * trust capabilities exist, so several remote certificates can be trusted at once. The descriptor
 * is a named singleton under TYPE_ID, the same name TrustCapability is registered under.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.TextAreaFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapabilityConfiguration.CERTIFICATE;
import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

/**
 * {@link TrustCapability} descriptor.
 *
 */
@Named(TrustCapabilityDescriptor.TYPE_ID)
@Singleton
public class TrustCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.security.trust";

  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * The final true marks the field as required, in line with parseCertificate, which rejects an
   * empty value.
   */
  private final FormField certificate = new TextAreaFormField(
      CERTIFICATE,
      messages.certificateLabel(),
      messages.certificateHelp(),
      true
  );

  @Override
  public Validator validator() {
    // Creates a new validator on each call; it holds only the key, so it carries no state between
    // validations.
    return new PemValidator(CERTIFICATE);
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    // Updates to an existing capability get the same PEM check as creation; the capability's
    // identity does not change the rule.
    return validator();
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
    return Arrays.asList(certificate);
  }

  @Override
  protected String renderAbout() throws Exception {
    return render(TYPE_ID + "-about.vm");
  }

  /**
   * I18N messages.
   *
   */
  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Trust")
    String name();

    @DefaultMessage("Certificate")
    String certificateLabel();

    @DefaultMessage("Trust certificate in PEM format")
    String certificateHelp();
  }
}
