/*
 * Stand-in for the REST framework's (Restlet 1.x) exception a resource throws to answer with an
 * error status.
 */
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException
    extends Exception
{
  private final Status status;

  public ResourceException(final Status status, final String message) {
    super(message);
    this.status = status;
  }

  public ResourceException(final Status status, final String message, final Throwable cause) {
    super(message, cause);
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
