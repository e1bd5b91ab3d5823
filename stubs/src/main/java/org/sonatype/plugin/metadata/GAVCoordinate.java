/*
 * Stand-in for the host's plug-in metadata GAV coordinate: group, artifact and version of a plug-in.
 */
package org.sonatype.plugin.metadata;

public class GAVCoordinate
{
  private final String groupId;

  private final String artifactId;

  private final String version;

  public GAVCoordinate(final String groupId, final String artifactId, final String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return groupId + ":" + artifactId + ":" + version;
  }
}
