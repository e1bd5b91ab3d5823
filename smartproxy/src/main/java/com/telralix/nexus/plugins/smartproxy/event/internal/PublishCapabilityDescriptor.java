/*
 * Describes the publish capability type to the capability framework: its type id, display name,
 * form fields and about page. The form field keys match PublishCapabilityConfiguration's
 * constants, so entered values reach the property map that configuration reads. Validators allow
 * only one publish capability per repository.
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
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

/**
 * Publish capability descriptor.
 */
@Named(PublishCapabilityDescriptor.TYPE_ID)
@Singleton
public class PublishCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.event.publish";

  /**
   * Shared with PublishCapability's activation and validators to identify this type.
   */
  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Key REPOSITORY_ID ties this combo to the configuration's repositoryId.
   */
  private final FormField repository = new RepoOrGroupComboFormField(
      PublishCapabilityConfiguration.REPOSITORY_ID,
      messages.repositoryLabel(),
      messages.repositoryHelp(),
      true);

  /**
   * Key FEED_ENABLED ties this checkbox to the configuration's feed flag.
   */
  private final FormField feedEnabled = new CheckboxFormField(
      PublishCapabilityConfiguration.FEED_ENABLED,
      messages.feedEnabledLabel(),
      messages.feedEnabledHelp(),
      false);

  @Inject
  public PublishCapabilityDescriptor() {
    // empty
  }

  @Override
  public Validator validator() {
    // On create, rejects a second publish capability with the same repository value.
    return validators().capability().uniquePer(TYPE, PublishCapabilityConfiguration.REPOSITORY_ID);
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    // On update, the capability being edited is excluded so it does not conflict with itself.
    return validators().capability().uniquePerExcluding(id, TYPE, PublishCapabilityConfiguration.REPOSITORY_ID);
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
    // Fields appear in this order: repository, then feed.
    return Arrays.asList(repository, feedEnabled);
  }

  @Override
  protected String renderAbout() throws Exception {
    // The about text comes from a template resource by this name.
    return render("smartproxy.event.publish-about.vm");
  }

  /**
   * {@link PublishCapabilityDescriptor} message bundle.
   */
  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: Publish")
    String name();

    @DefaultMessage("Repository")
    String repositoryLabel();

    @DefaultMessage("Select a repository to publish events")
    String repositoryHelp();

    @DefaultMessage("Feed Enabled")
    String feedEnabledLabel();

    @DefaultMessage("Enable feed for repository events")
    String feedEnabledHelp();
  }
}
