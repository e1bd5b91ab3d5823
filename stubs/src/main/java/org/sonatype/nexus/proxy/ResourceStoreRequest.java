/*
 * Stand-in for the host's repository request: the request path (which a request strategy may
 * replace), its context, and whether only the remote may answer it.
 */
package org.sonatype.nexus.proxy;

import static com.google.common.base.Preconditions.checkNotNull;

public class ResourceStoreRequest
{
  private final RequestContext requestContext = new RequestContext();

  private String requestPath;

  private boolean requestRemoteOnly;

  public ResourceStoreRequest(final String requestPath) {
    this.requestPath = checkNotNull(requestPath);
  }

  public String getRequestPath() {
    return requestPath;
  }

  /**
   * Serves the request from the given path instead.
   */
  public void pushRequestPath(final String path) {
    requestPath = checkNotNull(path);
  }

  public RequestContext getRequestContext() {
    return requestContext;
  }

  public boolean isRequestRemoteOnly() {
    return requestRemoteOnly;
  }

  public void setRequestRemoteOnly(final boolean requestRemoteOnly) {
    this.requestRemoteOnly = requestRemoteOnly;
  }

  @Override
  public String toString() {
    return requestPath;
  }
}
