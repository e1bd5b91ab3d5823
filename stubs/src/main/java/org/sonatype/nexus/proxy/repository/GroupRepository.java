/*
 * Stand-in for the host's group repository: serves the items of its members, in order.
 */
package org.sonatype.nexus.proxy.repository;

import java.util.List;

public interface GroupRepository
    extends Repository
{
  List<String> getMemberRepositoryIds();
}
