/*
 * Stand-in for the host's REST exception that answers with an error status and a body (the result
 * object, e.g. a ValidationResponse).
 */
package org.sonatype.plexus.rest.resource;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

public class PlexusResourceException
    extends ResourceException
{
  private final Object resultObject;

  public PlexusResourceException(final Status status, final Object resultObject) {
    super(status, "Answered with " + status);
    this.resultObject = resultObject;
  }

  public Object getResultObject() {
    return resultObject;
  }
}
