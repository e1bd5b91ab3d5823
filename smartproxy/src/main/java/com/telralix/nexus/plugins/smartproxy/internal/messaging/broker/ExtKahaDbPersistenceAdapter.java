/*
 * KahaDB persistence adapter that accepts the journal file size as a ByteSize and reports its
 * store directory in toString.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import org.apache.activemq.store.kahadb.KahaDBPersistenceAdapter;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.sisu.goodies.common.ByteSize;

/**
 * Extended {@link KahaDBPersistenceAdapter}.
 */
public class ExtKahaDbPersistenceAdapter
    extends KahaDBPersistenceAdapter
{

  @NonNls
  private static final Logger log = LoggerFactory.getLogger(ExtKahaDbPersistenceAdapter.class);

  public void setJournalMaxFileLength(final ByteSize length) {
    // The superclass setter takes an int, so the size is converted with toBytesI.
    super.setJournalMaxFileLength(length.toBytesI());
    log.debug("Journal max file length: {}", length);
  }

  @Override
  public String toString() {
    // Falls back to a marker text when no directory is set.
    String path = getDirectory() != null ? getDirectory().getAbsolutePath() : "DIRECTORY_NOT_SET";
    return getClass().getSimpleName() + "{" +
        "path=" + path +
        '}';
  }
}
