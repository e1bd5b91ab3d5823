/*
 * Lets policy entries take the inactive-destination timeout as a Time, which is converted to
 * milliseconds for the inherited setter.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.sonatype.sisu.goodies.common.Time;

/**
 * Extended {@link PolicyEntry}.
 */
public class ExtPolicyEntry
    extends PolicyEntry
{
  public void setInactiveTimeoutBeforeGC(final Time time) {
    setInactiveTimoutBeforeGC(time.toMillis());
  }
}
