/*
 * Host stand-in: a group repository. Serves an item from its own files (such as generated items
 * installed into it), else from the first member in service that has it.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.google.common.collect.ImmutableList;
import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.events.RepositoryConfigurationUpdatedEvent;
import org.sonatype.nexus.proxy.events.RepositoryGroupMembersChangedEvent;
import org.sonatype.nexus.proxy.item.StorageItem;
import org.sonatype.nexus.proxy.repository.GroupRepository;
import org.sonatype.nexus.proxy.repository.Repository;

public class HostGroupRepository
    extends HostRepository
    implements GroupRepository
{
  private volatile List<String> memberIds;

  public HostGroupRepository(final HostRepositories registry,
                             final String id,
                             final File storage,
                             final List<String> memberIds)
  {
    super(registry, id, storage);
    this.memberIds = ImmutableList.copyOf(memberIds);
  }

  @Override
  public List<String> getMemberRepositoryIds() {
    return memberIds;
  }

  public synchronized void setMemberRepositoryIds(final List<String> ids) {
    List<String> previous = memberIds;
    memberIds = ImmutableList.copyOf(ids);
    fire(new RepositoryGroupMembersChangedEvent(this, previous, memberIds));
    fire(new RepositoryConfigurationUpdatedEvent(this, false));
  }

  @Override
  protected StorageItem doRetrieveItem(final ResourceStoreRequest request) throws ItemNotFoundException, IOException {
    try {
      return retrieveLocal(request);
    }
    catch (ItemNotFoundException e) {
      // try the members
    }
    for (String memberId : memberIds) {
      try {
        Repository member = registry.getRepository(memberId);
        if (member.getLocalStatus().shouldServiceRequest()) {
          ResourceStoreRequest memberRequest = new ResourceStoreRequest(request.getRequestPath());
          memberRequest.getRequestContext().putAll(request.getRequestContext());
          return member.retrieveItem(false, memberRequest);
        }
      }
      catch (ItemNotFoundException | NoSuchRepositoryException e) {
        // try the next member
      }
    }
    throw notFound(request.getRequestPath());
  }
}
