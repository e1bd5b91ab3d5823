/*
 * Turns each recorded event into one tab-separated line and queues it. A single daemon thread
 * batches the queue into a new file on each drain. record() enqueues the line and schedules
 * flush(), so lines queued between two flushes share one file, and flush tasks that find the queue
 * empty return without creating a file. close() shuts the executor down so that flushes already
 * scheduled can run before the writer stops.
 */
package com.telralix.nexus.plugins.smartproxy.event.feed.file;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.telralix.nexus.plugins.smartproxy.event.feed.EventFeedRecorder;
import com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessage;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemEventMessage;
import com.telralix.nexus.plugins.smartproxy.internal.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Writes feed records as lines to a file in the stage directory, then moves the complete file into
 * the publish directory (a rename on one file-system), so a reader of the publish directory never
 * sees a half-written file. One writer thread drains what is pending into each file.
 */
public class FileSink
    extends ComponentSupport
    implements EventFeedRecorder.Sink
{
  /**
   * Filled with the current milliseconds and a per-sink counter. For example, the third file
   * written at millisecond 1000 is events-1000-3.txt, so the counter keeps names apart when two
   * flushes fall in the same millisecond.
   */
  @NonNls
  private static final String FILE_FORMAT = "events-%d-%d.txt";

  /**
   * Only DEFAULT_FORMAT passes the constructor check; the value is kept for toString.
   */
  private final String format;

  private final File stageDir;

  private final File publishDir;

  /**
   * Unbounded queue: lines wait here until the writer thread drains them.
   */
  private final BlockingQueue<String> pending = new LinkedBlockingQueue<>();

  /**
   * Incremented once for each flush that has lines to write, never for empty drains.
   */
  private final AtomicLong counter = new AtomicLong();

  /**
   * One thread, so flushes never overlap and file numbers follow drain order; as a daemon thread
   * it does not keep the JVM running.
   */
  private final ExecutorService writer = Executors.newSingleThreadExecutor(
      new ThreadFactoryBuilder().setNameFormat("smartproxy-feed-file-%d").setDaemon(true).build());

  public FileSink(final String format, final File stageDir, final File publishDir) throws Exception {
    // Any other format fails with IllegalArgumentException before any directory is created.
    checkArgument(FileSinkCapabilityConfiguration.DEFAULT_FORMAT.equals(format), "Unknown format: %s", format);
    this.format = format;
    this.stageDir = checkNotNull(stageDir);
    this.publishDir = checkNotNull(publishDir);
    // Both directories are created before the file-system comparison below.
    Files.mkdir(stageDir);
    Files.mkdir(publishDir);
    // Throws IllegalStateException when moving a file from stage to publish would cross
    // file-systems.
    checkState(Files.isSameFileSystem(stageDir, publishDir),
        "Stage and publish directories must be on the same file-system: %s, %s", stageDir, publishDir);
  }

  /**
   * The basic format: time, repository, event type, node, event's repository, path (or '-'), tab separated.
   */
  private static String basic(final Date when, final String repoId, final EventMessage<?> event) {
    // Non-item events have no path, so '-' fills the column and every line keeps six fields.
    String path = event instanceof ItemEventMessage ? ((ItemEventMessage<?>) event).getPath() : "-";
    // The time is written as ISO-8601 in UTC by Instant.toString. The feed's repoId and the
    // event's own repository id are written side by side.
    return String.join("\t", when.toInstant().toString(), repoId, event.type().toString(),
        String.valueOf(event.getNodeId()), event.getRepoId(), path);
  }

  @Override
  public void record(final Date when, final String repoId, final EventMessage<?> event) {
    // The line is enqueued before scheduling, so this flush or any earlier one still waiting will
    // find it.
    pending.add(basic(when, repoId, event));
    // Each record schedules one flush task. The first task to run takes every queued line, and the
    // tasks after it return on an empty queue.
    writer.execute(this::flush);
  }

  private void flush() {
    List<String> lines = new ArrayList<>();
    // drainTo takes all lines queued at this moment; lines added afterwards wait for the next
    // scheduled flush.
    pending.drainTo(lines);
    if (lines.isEmpty()) {
      return;
    }
    // The name is fixed before writing, so the staged and published files share it.
    String name = String.format(FILE_FORMAT, System.currentTimeMillis(), counter.incrementAndGet());
    File staged = new File(stageDir, name);
    try {
      // Create, write the lines as UTF-8, each ending with the platform line separator, then move.
      // A failure at any step leaves the batch unpublished, and its drained lines are not queued
      // again.
      Files.create(staged);
      com.google.common.io.Files.asCharSink(staged, StandardCharsets.UTF_8).writeLines(lines);
      Files.rename(staged, new File(publishDir, name));
      log.debug("Published {} records: {}", lines.size(), name);
    }
    catch (Exception e) {
      // A file that failed after creation can remain in the stage directory.
      log.warn("Failed to write feed file: {}", staged, e);
    }
  }

  /**
   * Writes what is pending, then stops the writer.
   */
  public void close() throws InterruptedException {
    // shutdown lets queued flush tasks finish but takes no new ones. close returns after at most
    // 30 seconds, whether or not the writer has finished.
    writer.shutdown();
    writer.awaitTermination(30, TimeUnit.SECONDS);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{format=" + format + ", stageDir=" + stageDir + ", publishDir=" + publishDir + '}';
  }
}
