/*
 * Stand-in for the REST framework's (Restlet 1.x) response: the status a resource sets on it.
 */
package org.restlet.data;

public class Response
{
  private Status status = Status.SUCCESS_OK;

  public Status getStatus() {
    return status;
  }

  public void setStatus(final Status status) {
    this.status = status;
  }
}
