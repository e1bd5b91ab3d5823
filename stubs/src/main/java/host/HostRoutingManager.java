/*
 * Host stand-in: the routing manager, keeping a proxy repository's copy of its remote's prefix
 * file (HostRepository.PREFIX_FILE).
 */
package host;

import java.io.IOException;

import javax.inject.Singleton;

import org.sonatype.nexus.proxy.ItemNotFoundException;
import org.sonatype.nexus.proxy.ResourceStoreRequest;
import org.sonatype.nexus.proxy.maven.MavenProxyRepository;
import org.sonatype.nexus.proxy.maven.routing.Manager;

import static com.google.common.base.Preconditions.checkState;

@Singleton
public class HostRoutingManager
    implements Manager
{
  @Override
  public void forceProxyQuickUpdatePrefixFile(final MavenProxyRepository repository) throws IOException {
    checkState(repository.getLocalStatus().shouldServiceRequest() && repository.getProxyMode().shouldProxy(),
        "Repository %s is not in service or is blocked", repository.getId());
    ResourceStoreRequest request = new ResourceStoreRequest(HostRepository.PREFIX_FILE);
    request.setRequestRemoteOnly(true);
    request.getRequestContext().put(ROUTING_REQUEST_NFS_FLAG_KEY, Boolean.TRUE);
    try {
      repository.retrieveItem(false, request);
    }
    catch (ItemNotFoundException e) {
      // the remote has none (any more)
      unpublish(repository);
    }
  }

  @Override
  public void unpublish(final MavenProxyRepository repository) throws IOException {
    try {
      repository.deleteItem(false, new ResourceStoreRequest(HostRepository.PREFIX_FILE));
    }
    catch (ItemNotFoundException e) {
      // none to drop
    }
  }
}
