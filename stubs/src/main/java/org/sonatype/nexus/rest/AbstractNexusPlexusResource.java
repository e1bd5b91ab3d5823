/*
 * Stand-in for the host's base of REST resources: a resource answers 405 to the methods it does not
 * implement, is read-only unless made modifiable, takes its URI from its @Path when it names none,
 * and answers an invalid configuration with 400 and the validation messages.
 */
package org.sonatype.nexus.rest;

import javax.ws.rs.Path;

import com.thoughtworks.xstream.XStream;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

public abstract class AbstractNexusPlexusResource
    implements PlexusResource
{
  private boolean modifiable;

  @Override
  public String getResourceUri() {
    Path path = getClass().getAnnotation(Path.class);
    return path == null ? null : path.value();
  }

  @Override
  public Object getPayloadInstance() {
    return null;
  }

  @Override
  public boolean isModifiable() {
    return modifiable;
  }

  public void setModifiable(final boolean modifiable) {
    this.modifiable = modifiable;
  }

  @Override
  public void configureXStream(final XStream xstream) {
    // nothing beyond the host's own mapping
  }

  @Override
  public Object get(final Context context, final Request request, final Response response, final Variant variant)
      throws ResourceException
  {
    throw notAllowed();
  }

  @Override
  public Object put(final Context context, final Request request, final Response response, final Object payload)
      throws ResourceException
  {
    throw notAllowed();
  }

  @Override
  public Object post(final Context context, final Request request, final Response response, final Object payload)
      throws ResourceException
  {
    throw notAllowed();
  }

  @Override
  public void delete(final Context context, final Request request, final Response response)
      throws ResourceException
  {
    throw notAllowed();
  }

  protected void handleConfigurationException(final InvalidConfigurationException e) throws PlexusResourceException {
    throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, e.getValidationResponse());
  }

  private ResourceException notAllowed() {
    return new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "Method not allowed");
  }
}
