/*
 * Static helpers for path resolution, file-system roots and checked create, rename, delete and
 * read operations on java.io.File. A false result from a boolean-returning File method becomes
 * IllegalStateException through checkState, and IOExceptions from canonicalization are rethrown
 * unchecked; getRoot, isSameFileSystem, create and readFile declare IOException instead.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.google.common.base.Throwables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.sisu.goodies.common.io.Closer;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Assorted {@link File} utilities.
 */
public class Files
{
  private static final Logger log = LoggerFactory.getLogger(Files.class);

  /**
   * Resolves the given path if it is relative using the given base-dir.
   */
  public static File resolve(final File baseDir, final String path) {
    checkNotNull(baseDir);
    checkNotNull(path);
    try {
      File file = new File(path);
      if (!file.isAbsolute()) {
        file = new File(baseDir, path);
      }
      // Canonicalization collapses dot segments: base /a with path b/../c resolves to /a/c.
      return file.getCanonicalFile();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Return the file-system root of the given {@link File}.
   */
  public static File getRoot(final File file) throws IOException {
    checkNotNull(file);
    File[] roots = File.listRoots();
    if (roots == null || roots.length == 0) {
      throw new IOException("Unable to determine file-system roots");
    }

    // Walks up from the absolute path comparing each ancestor to the listed roots, e.g. /var/log/x
    // tests /var/log/x, /var/log, /var and then matches /.
    File test = file.getAbsoluteFile();
    while (test != null) {
      for (File root : roots) {
        if (test.equals(root)) {
          return root;
        }
      }
      test = test.getParentFile();
    }

    throw new IOException("Unable to determine root of file: " + file);
  }

  /**
   * Check if two {@link File}s are on the same file-system.
   */
  public static boolean isSameFileSystem(final File a, final File b) throws IOException {
    checkNotNull(a);
    checkNotNull(b);
    // Only the roots are compared, so any two paths under the same root, such as any two on a
    // system whose single root is /, give true.
    return getRoot(a).equals(getRoot(b));
  }

  public static void create(final File file) throws IOException {
    checkNotNull(file);
    // createNewFile returns false when the file already exists, so an existing file fails the
    // check.
    boolean success = file.createNewFile();
    checkState(success, "Failed to create file: %s", file);
  }

  public static void mkdir(final File dir) {
    checkNotNull(dir);
    if (!dir.exists()) {
      boolean success = dir.mkdirs();
      checkState(success, "Unable to create directory: %s", dir);
    }

    // Checked even for a directory that already existed, so an existing plain file or a read-only
    // directory also fails.
    checkState(dir.isDirectory(), "Not a directory: %s", dir);
    checkState(dir.canWrite(), "Not writable: %s", dir);
  }

  public static File[] listFiles(final File dir) {
    checkNotNull(dir);
    File[] files = dir.listFiles();
    // dir.listFiles gives null when dir is not a directory or cannot be read; that case becomes an
    // empty array.
    return files == null ? new File[0] : files;
  }

  public static int fileCount(final File dir) {
    checkNotNull(dir);
    return listFiles(dir).length;
  }

  /**
   * Rename given file to something unique.
   */
  public static File renameUnique(final File file) {
    checkNotNull(file);
    long now = System.currentTimeMillis();
    // The suffix is a hyphen and the current millis, so /tmp/x becomes /tmp/x-12345 for a clock
    // value of 12345.
    File renamed = new File(file.getAbsolutePath() + '-' + now);
    log.warn("Moving: {} -> {}", file, renamed);
    boolean success = file.renameTo(renamed);
    checkState(success, "Failed to uniquely rename file: %s -> %s", file, renamed);
    return renamed;
  }

  public static void rename(final File source, final File target) {
    checkNotNull(source);
    checkNotNull(target);
    boolean success = source.renameTo(target);
    checkState(success, "Failed to rename file: %s -> %s", source, target);
  }

  public static void delete(final File file) {
    checkNotNull(file);
    boolean success = file.delete();
    checkState(success, "Failed to delete file: %s", file);
  }

  /**
   * Reads the contents of a file line by line to a String
   * using the default encoding for the VM.
   */
  public static String readFile(final File file) throws IOException {
    checkNotNull(file);
    StringBuilder buff = new StringBuilder();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    try {
      String line;
      // Every line, the last included, is followed by \n, so CRLF endings become \n and an empty
      // file yields an empty string; FileReader uses the platform default charset.
      while ((line = reader.readLine()) != null) {
        buff.append(line).append("\n");
      }
      return buff.toString();
    } finally {
      Closer.close(reader);
    }
  }
}
