/*
 * Identifies the plugin at construction by reading the Maven pom.properties packaged under
 * META-INF for the fixed group and artifact ids. It checks that the file names this plugin and
 * keeps the resulting coordinates for later id and version lookups.
 */
package com.telralix.nexus.plugins.smartproxy;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.plugin.metadata.GAVCoordinate;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.common.Properties2;

/**
 * Nexus SmartProxy plugin descriptor.
 */
@Named
@Singleton
public class SmartProxyPlugin
    extends ComponentSupport
{
  @NonNls
  public static final String GROUP_ID = "com.telralix.nexus.plugin";

  @NonNls
  public static final String ARTIFACT_ID = "nexus-smartproxy-plugin";

  @NonNls
  public static final String ID_PREFIX = "smartproxy";

  @NonNls
  public static final String CONFIG_PREFIX = "${smartproxy";

  @NonNls
  public static final String SECURITY_PREFIX = "smartproxy.security";

  @NonNls
  public static final String MESSAGING_PREFIX = "smartproxy.messaging";

  @NonNls
  public static final String EVENT_PREFIX = "smartproxy.event";

  @NonNls
  public static final String REST_PREFIX = "/smartproxy";

  private final GAVCoordinate coordinates;

  @Inject
  public SmartProxyPlugin() throws Exception {
    // Loading here makes a missing or mismatched descriptor fail component creation rather than a
    // later call.
    this.coordinates = loadCoordinates();
  }

  private GAVCoordinate loadCoordinates() throws IOException {
    // Resolves to
    // /META-INF/maven/com.telralix.nexus.plugin/nexus-smartproxy-plugin/pom.properties.
    String path = String.format("/META-INF/maven/%s/%s/pom.properties", GROUP_ID, ARTIFACT_ID);
    URL url = getClass().getResource(path);
    // getResource returns null when the file is absent, which checkState turns into an
    // IllegalStateException.
    Preconditions.checkState(url != null, "Missing pom.properties");
    Properties props = Properties2.load(url);
    // Absent keys default to "unknown", so a missing groupId or artifactId fails the checks below,
    // while a missing version is kept as "unknown".
    GAVCoordinate gav = new GAVCoordinate(
        props.getProperty("groupId", "unknown"),
        props.getProperty("artifactId", "unknown"),
        props.getProperty("version", "unknown")
    );
    Preconditions.checkState(GROUP_ID.equals(gav.getGroupId()), "Plugin groupId mismatch");
    Preconditions.checkState(ARTIFACT_ID.equals(gav.getArtifactId()), "Plugin artifactId mismatch");
    return gav;
  }

  public GAVCoordinate getCoordinates() {
    return coordinates;
  }

  public String getId() {
    // After a successful load this is always "nexus-smartproxy-plugin", since the constructor
    // verified the artifactId.
    return getCoordinates().getArtifactId();
  }

  public String getVersion() {
    return getCoordinates().getVersion();
  }
}
