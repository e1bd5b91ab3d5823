/*
 * Destination policy map that expects every entry to be an ExtPolicyEntry; the overridden getters
 * cast the superclass results and would throw ClassCastException for any other PolicyEntry. The
 * defaultEntry, forQueue and forTopic helpers return an existing entry or create and register a
 * new one, so configuration code and scripts can tweak policies without checking first. Lookups go
 * through chooseValue, which picks the matching entry for a destination.
 */
package com.telralix.nexus.plugins.smartproxy.internal.messaging.broker;

import javax.inject.Named;

import org.apache.activemq.broker.region.policy.PolicyMap;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.sisu.goodies.common.ScriptAccessible;

/**
 * Extended {@link PolicyMap}.
 */
@Named
public class ExtPolicyMap
    extends PolicyMap
{

  @NonNls
  private static final Logger log = LoggerFactory.getLogger(ExtPolicyMap.class);

  @Override
  public ExtPolicyEntry getEntryFor(final ActiveMQDestination destination) {
    return (ExtPolicyEntry) super.getEntryFor(destination);
  }

  public boolean contains(final ActiveMQDestination destination) {
    // True when any registered entry matches, including wildcard entries.
    return chooseValue(destination) != null;
  }

  @Override
  public ExtPolicyEntry chooseValue(final ActiveMQDestination destination) {
    return (ExtPolicyEntry) super.chooseValue(destination);
  }

  @Override
  public ExtPolicyEntry getDefaultEntry() {
    return (ExtPolicyEntry) super.getDefaultEntry();
  }

  /**
   * Gets default-entry, creating & setting is as needed.
   */
  @ScriptAccessible
  public ExtPolicyEntry defaultEntry() {
    ExtPolicyEntry entry = getDefaultEntry();
    if (entry == null) {
      entry = new ExtPolicyEntry();
      setDefaultEntry(entry);
    }
    return entry;
  }

  /**
   * Gets an entry for the named queue, creating & setting is as needed.
   */
  @ScriptAccessible
  public ExtPolicyEntry forQueue(final @NonNls String name) {
    ActiveMQDestination destination = new ActiveMQQueue(name);

    // chooseValue may return a broader wildcard entry that already matches the name, e.g.
    // forQueue("a.b") after forQueue("a.>") returns the a.> entry and creates nothing, so edits
    // then apply to the wider entry.
    ExtPolicyEntry entry = chooseValue(destination);
    if (entry == null) {
      entry = new ExtPolicyEntry();
      entry.setQueue(name);
      // The entry is registered under the destination derived from the name, so later lookups find
      // it.
      put(entry.getDestination(), entry);
    }
    return entry;
  }

  /**
   * Gets an entry for the named topic, creating & setting is as needed.
   */
  @ScriptAccessible
  public ExtPolicyEntry forTopic(final @NonNls String name) {
    ActiveMQDestination destination = new ActiveMQTopic(name);

    ExtPolicyEntry entry = chooseValue(destination);
    if (entry == null) {
      entry = new ExtPolicyEntry();
      entry.setTopic(name);
      put(entry.getDestination(), entry);
    }
    return entry;
  }
}
