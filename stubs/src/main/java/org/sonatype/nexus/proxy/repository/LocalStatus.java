/*
 * Stand-in for the host's repository service status.
 */
package org.sonatype.nexus.proxy.repository;

public enum LocalStatus
{
  IN_SERVICE, OUT_OF_SERVICE;

  public boolean shouldServiceRequest() {
    return this == IN_SERVICE;
  }
}
