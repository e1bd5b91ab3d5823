/*
 * Stand-in for the host's event: a group's member list changed; the changes are worked out from the
 * member ids before and after.
 */
package org.sonatype.nexus.proxy.events;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.sonatype.nexus.proxy.repository.GroupRepository;

public class RepositoryGroupMembersChangedEvent
    extends RepositoryEvent
{
  public enum MemberChange
  {
    MEMBER_ADDED, MEMBER_REMOVED, MEMBER_REORDERED
  }

  private final Set<MemberChange> memberChangeSet = EnumSet.noneOf(MemberChange.class);

  public RepositoryGroupMembersChangedEvent(final GroupRepository group,
                                            final List<String> currentMemberIds,
                                            final List<String> newMemberIds)
  {
    super(group);
    if (!currentMemberIds.containsAll(newMemberIds)) {
      memberChangeSet.add(MemberChange.MEMBER_ADDED);
    }
    if (!newMemberIds.containsAll(currentMemberIds)) {
      memberChangeSet.add(MemberChange.MEMBER_REMOVED);
    }
    // the members kept, in their old and new order
    List<String> before = new ArrayList<>(currentMemberIds);
    before.retainAll(newMemberIds);
    List<String> after = new ArrayList<>(newMemberIds);
    after.retainAll(currentMemberIds);
    if (!before.equals(after)) {
      memberChangeSet.add(MemberChange.MEMBER_REORDERED);
    }
  }

  public Set<MemberChange> getMemberChangeSet() {
    return memberChangeSet;
  }
}
