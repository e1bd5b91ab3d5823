/*
 * Host stand-in: the node's ApplicationConfiguration over its work directory
 * (conf/, tmp/ and one folder per working directory key).
 */
package host;

import java.io.File;

import org.sonatype.nexus.configuration.application.ApplicationConfiguration;

public class HostConfiguration
    implements ApplicationConfiguration
{
  private final File workDir;

  public HostConfiguration(final File workDir) {
    this.workDir = workDir;
  }

  public File getWorkDirectory() {
    return workDir;
  }

  @Override
  public File getConfigurationDirectory() {
    return getWorkingDirectory("conf");
  }

  @Override
  public File getTemporaryDirectory() {
    return getWorkingDirectory("tmp");
  }

  @Override
  public File getWorkingDirectory(final String key) {
    File dir = new File(workDir, key);
    dir.mkdirs();
    return dir;
  }
}
