/*
 * Temporary-message store that wipes its directory's contents each time it starts, then recreates
 * the directory before the superclass starts. It also takes the journal size as a ByteSize and
 * shows its directory in toString.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import com.google.common.base.Preconditions;

import java.io.File;

import org.apache.activemq.store.kahadb.plist.PListStore;
import org.apache.kahadb.util.IOHelper;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.sisu.goodies.common.ByteSize;

/**
 * Extended {@link PListStore}.
 */
public class ExtPListStore
    extends PListStore
{

  @NonNls
  private static final Logger log = LoggerFactory.getLogger(ExtPListStore.class);

  public void setJournalMaxFileLength(final ByteSize length) {
    super.setJournalMaxFileLength(length.toBytesI());
    log.debug("Journal max file length: {}", length);
  }

  /**
   * Clean-up the temporary directory.
   */
  public void clean() {
    File dir = getDirectory();
    // A missing or unset directory is skipped; a failed delete is only logged, so start continues.
    if (dir != null && dir.exists()) {
      log.debug("Cleaning directory: {}", dir);
      if (!IOHelper.deleteChildren(dir)) {
        log.warn("Failed to clean directory: {}", dir);
      }
    }
  }

  @Override
  protected void doStart() throws Exception {
    // Ensure dir exists, but is clean
    File dir = getDirectory();
    // Checked first so start fails with IllegalStateException rather than later on a null
    // directory.
    Preconditions.checkState(dir != null, "Storage directory not configured");
    clean();
    // mkdirs covers the first start, when the directory does not yet exist.
    IOHelper.mkdirs(dir);

    super.doStart();
  }

  @Override
  public String toString() {
    String path = getDirectory() != null ? getDirectory().getAbsolutePath() : "DIRECTORY_NOT_SET";
    return getClass().getSimpleName() + "{" +
        "path=" + path +
        '}';
  }
}
