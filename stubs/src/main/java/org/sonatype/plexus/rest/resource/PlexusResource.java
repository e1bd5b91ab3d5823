/*
 * Stand-in for the host's REST resource contract: the host serves each one under
 * /service/local<resource URI> ({name} segments are path parameters), guarded by its path protection,
 * with XStream XML bodies.
 */
package org.sonatype.plexus.rest.resource;

import com.thoughtworks.xstream.XStream;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;

public interface PlexusResource
{
  String getResourceUri();

  PathProtectionDescriptor getResourceProtection();

  /**
   * The object a PUT or POST body is read into, or null when the resource takes none.
   */
  Object getPayloadInstance();

  /**
   * Whether PUT, POST and DELETE are allowed.
   */
  boolean isModifiable();

  void configureXStream(XStream xstream);

  Object get(Context context, Request request, Response response, Variant variant) throws ResourceException;

  Object put(Context context, Request request, Response response, Object payload) throws ResourceException;

  Object post(Context context, Request request, Response response, Object payload) throws ResourceException;

  void delete(Context context, Request request, Response response) throws ResourceException;
}
