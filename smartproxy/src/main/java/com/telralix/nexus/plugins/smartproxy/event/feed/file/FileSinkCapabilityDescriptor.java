/*
 * Describes the file event sink capability to the capability framework: it is registered under its
 * type id and supplies a localized name, three text form fields and an about page. The field ids
 * reuse the configuration key constants, so values entered in the form arrive under the keys that
 * FileSinkCapabilityConfiguration reads. The messages bundle is created once, statically, and
 * serves every label and help text.
 */
package com.telralix.nexus.plugins.smartproxy.event.feed.file;

import com.telralix.nexus.pluginkit.support.capability.CapabilityDescriptorSupport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.StringTextFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

import static java.util.Arrays.asList;
import static org.sonatype.nexus.plugins.capabilities.CapabilityType.capabilityType;

@Named(FileSinkCapabilityDescriptor.TYPE_ID)
@Singleton
public class FileSinkCapabilityDescriptor
  extends CapabilityDescriptorSupport
{
  @NonNls
  public static final String TYPE_ID = "smartproxy.event.feed.file";

  /**
   * Built from TYPE_ID, so the injection name and the reported capability type are the same
   * string.
   */
  public static final CapabilityType TYPE = capabilityType(TYPE_ID);

  private interface Messages
    extends MessageBundle
  {
    @DefaultMessage("Smart Proxy: File Event Sink")
    String name();

    @DefaultMessage("Format")
    String formatLabel();

    /**
     * The constant is concatenated at compile time, so the help text always names the current
     * default format.
     */
    @DefaultMessage("The line format for events; default is: " + FileSinkCapabilityConfiguration.DEFAULT_FORMAT)
    String formatHelp();

    @DefaultMessage("Stage Directory")
    String stageDirectoryLabel();

    @DefaultMessage("The directory where staged feed files are stored")
    String stageDirectoryHelp();

    @DefaultMessage("Publish Directory")
    String publishDirectoryLabel();

    @DefaultMessage("The directory where feed files are published when ready to be consumed")
    String publishDirectoryHelp();
  }

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * The false flag leaves this field optional, which fits the configuration falling back to the
   * default format when the value is empty.
   */
  private final FormField format = new StringTextFormField(
    FileSinkCapabilityConfiguration.FORMAT,
    messages.formatLabel(),
    messages.formatHelp(),
    false
  );

  /**
   * Both directory fields pass true, which makes them required; the configuration applies no
   * fallback for either directory.
   */
  private final FormField stageDirectory = new StringTextFormField(
    FileSinkCapabilityConfiguration.STAGE_DIRECTORY,
    messages.stageDirectoryLabel(),
    messages.stageDirectoryHelp(),
    true
  );

  private final FormField publishDirectory = new StringTextFormField(
    FileSinkCapabilityConfiguration.PUBLISH_DIRECTORY,
    messages.publishDirectoryLabel(),
    messages.publishDirectoryHelp(),
    true
  );

  @Inject
  public FileSinkCapabilityDescriptor() {
    // empty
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
    // Returns a new fixed-size list on each call, with the fields in this order.
    return asList(format, stageDirectory, publishDirectory);
  }

  @Override
  protected String renderAbout() throws Exception {
    // The about text comes from the named template, rendered by the inherited render helper.
    return render("smartproxy.event.feed.file-about.vm");
  }
}
