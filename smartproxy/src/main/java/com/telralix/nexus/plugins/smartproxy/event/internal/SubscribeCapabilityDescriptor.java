/*
 * Describes the subscribe capability type to the capability framework: its type id, display name
 * and three form fields, whose keys match the configuration's property names. Validation requires
 * the selected repository to be a proxy repository and allows only one subscribe capability per
 * repository. When an existing capability is edited, that capability itself is left out of the
 * uniqueness check. The about text comes from a template.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.CheckboxFormField;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.RepoOrGroupComboFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * {@link SubscribeCapability} descriptor.
 */
@Named(SubscribeCapabilityDescriptor.TYPE_ID)
@Singleton
public class SubscribeCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  /**
   * Capability type identifier.
   */
  @NonNls
  public static final String TYPE_ID = "smartproxy.event.subscribe";

  /**
   * Capability type.
   */
  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Subscribe")
    String name();

    @DefaultMessage("Repository")
    String repositoryLabel();

    @DefaultMessage("Select a repository to subscribe")
    String repositoryHelp();

    @DefaultMessage("Preemptive Fetch")
    String preemptiveFetchLabel();

    @DefaultMessage("Preemptive fetch of remote item content on create/update")
    String preemptiveFetchHelp();

    @DefaultMessage("Delete")
    String deleteLabel();

    @DefaultMessage("Delete the local copy of an item deleted on the remote")
    String deleteHelp();
  }

  /**
   * Created from the interface, so each method returns its default message text unless a bundle
   * supplies another.
   */
  private static final Messages messages = I18N.create(Messages.class);

  private final FormField repository;

  private final FormField preemptiveFetch;

  private final FormField delete;

  @Inject
  public SubscribeCapabilityDescriptor() {
    // The final argument marks the repository as required; the two checkboxes pass false, so they
    // may be left unset, and the configuration then reads them as false.
    this.repository = new RepoOrGroupComboFormField(
        SubscribeCapabilityConfiguration.REPOSITORY_ID,
        messages.repositoryLabel(),
        messages.repositoryHelp(),
        true
    );

    this.preemptiveFetch = new CheckboxFormField(
        SubscribeCapabilityConfiguration.PREEMPTIVE_FETCH,
        messages.preemptiveFetchLabel(),
        messages.preemptiveFetchHelp(),
        false
    );

    this.delete = new CheckboxFormField(
        SubscribeCapabilityConfiguration.DELETE,
        messages.deleteLabel(),
        messages.deleteHelp(),
        false
    );
  }

  @Override
  public Validator validator() {
    // Both rules must pass: the repository must be a ProxyRepository, and no other subscribe
    // capability may already name the same repository.
    return validators().logical().and(
        validators().repository().repositoryOfType(TYPE, SubscribeCapabilityConfiguration.REPOSITORY_ID, ProxyRepository.class),
        validators().capability().uniquePer(TYPE, SubscribeCapabilityConfiguration.REPOSITORY_ID)
    );
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    // Used when an existing capability is updated: excluding its own id keeps it from clashing
    // with itself, while another capability on the same repository still fails.
    return validators().logical().and(
        validators().repository().repositoryOfType(TYPE, SubscribeCapabilityConfiguration.REPOSITORY_ID, ProxyRepository.class),
        validators().capability().uniquePerExcluding(id, TYPE, SubscribeCapabilityConfiguration.REPOSITORY_ID)
    );
  }

  public CapabilityType type() {
    return TYPE;
  }

  public String name() {
    return messages.name();
  }

  public List<FormField> formFields() {
    // Keys come from the configuration constants, so submitted values land under the names that
    // the map constructor reads.
    return Arrays.asList(repository, preemptiveFetch, delete);
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("subscribe-about.vm");
  }
}
