/*
 * Stand-in for the host's builder of a REST resource's path protection: the resource's URI with each
 * {name} segment as a wildcard, and the filters in the order given.
 */
package org.sonatype.nexus.rest;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

public class PathProtectionDescriptorBuilder
{
  private String path;

  private final List<String> filters = new ArrayList<>();

  public PathProtectionDescriptorBuilder path(final PlexusResource resource) {
    this.path = resource.getResourceUri().replaceAll("\\{[^}]*\\}", "*");
    return this;
  }

  public PathProtectionDescriptorBuilder authcBasic() {
    filters.add("authcBasic");
    return this;
  }

  public PathProtectionDescriptorBuilder perms(final String... permissions) {
    filters.add("perms[" + String.join(",", permissions) + "]");
    return this;
  }

  public PathProtectionDescriptor build() {
    return new PathProtectionDescriptor(path, String.join(",", filters));
  }
}
