/*
 * Capability that hooks a FileSink into the EventFeedRecorder. onActivate builds the sink from the
 * configured format and from directories resolved against the feed working directory, then
 * registers it. onPassivate unregisters the sink first, so no new records reach it, and then
 * closes it so pending lines are written. The sink field holds the active sink between the two
 * calls.
 */
package com.telralix.nexus.plugins.smartproxy.event.feed.file;

import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;
import com.telralix.nexus.plugins.smartproxy.event.feed.EventFeedRecorder;
import com.telralix.nexus.plugins.smartproxy.internal.Files;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * File event sink capability: while active, the feed's records are written to files (see {@link FileSink});
 * relative directories are taken against the node's feed working directory.
 */
@Named(FileSinkCapabilityDescriptor.TYPE_ID)
public class FileSinkCapability
    extends CapabilitySupport<FileSinkCapabilityConfiguration>
{
  /**
   * Name given to getWorkingDirectory; relative stage and publish directories resolve beneath the
   * directory it returns.
   */
  @NonNls
  private static final String WORK_DIR_NAME = "feed";

  private final EventFeedRecorder recorder;

  private final ApplicationConfiguration applicationConfiguration;

  /**
   * Null while passive. It is assigned only after FileSink construction succeeds, so a failed
   * activation registers nothing.
   */
  private FileSink sink;

  @Inject
  public FileSinkCapability(final EventFeedRecorder recorder, final ApplicationConfiguration applicationConfiguration) {
    this.recorder = checkNotNull(recorder);
    this.applicationConfiguration = checkNotNull(applicationConfiguration);
  }

  @Override
  protected FileSinkCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new FileSinkCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final FileSinkCapabilityConfiguration config) throws Exception {
    // The base directory is looked up on each activation, not cached.
    File baseDir = applicationConfiguration.getWorkingDirectory(WORK_DIR_NAME);
    sink = new FileSink(config.getFormat(),
        Files.resolve(baseDir, config.getStageDirectory()),
        Files.resolve(baseDir, config.getPublishDirectory()));
    // Added only after the constructor has created both directories and checked that they share a
    // file-system.
    recorder.addSink(sink);
    log.debug("Activated: {}", sink);
  }

  @Override
  protected void onPassivate(final FileSinkCapabilityConfiguration config) throws Exception {
    // Skips the work when no sink was activated, for example after a failed activation.
    if (sink != null) {
      // Removed before close, so record() stops handing lines to a sink whose writer is shutting
      // down.
      recorder.removeSink(sink);
      sink.close();
      // Cleared so a repeated passivation does nothing and a later activation starts with a new
      // sink.
      sink = null;
    }
  }
}
