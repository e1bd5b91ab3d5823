/*
 * Handles one trusted key at /smartproxy/trusted-keys/{trustedKeyId}, where the path value is the
 * id of a capability in the capability registry. GET looks the capability up and converts it with
 * the base class's asTrustKeyResponse; PUT replaces its certificate and description while keeping
 * its enabled flag; DELETE removes it. All three read the id from the request attributes through
 * getTrustedKeyId, and the registry comes from the base class.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequestEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeysResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapabilityConfiguration;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.jetbrains.annotations.NonNls;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

@Named
@Singleton
@Path(TrustedKeyPlexusResource.RESOURCE_URI)
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
/**
 * A resource for reading, updating and removing a single trusted key, addressed by its capability id.
 */
public class TrustedKeyPlexusResource
  extends AbstractTrustedKeyPlexusResource
  implements PlexusResource
{
  // Must match the placeholder name in RESOURCE_URI, since getTrustedKeyId reads the request
  // attribute under this name.
  @NonNls
  public static final String TRUSTED_KEY_ID_KEY = "trustedKeyId";
  @NonNls
  public static final String RESOURCE_URI = "/smartproxy/trusted-keys/{trustedKeyId}";

  @SuppressWarnings({"UnusedDeclaration"})
  public TrustedKeyPlexusResource() {
    // Calling this constructor always throws, so instances come only from the injecting
    // constructor.
    throw new Error();
  }

  @Inject
  public TrustedKeyPlexusResource(final CapabilityRegistry capabilityRegistry) {
    super(capabilityRegistry);
  }

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    // The wildcard pattern is protected instead of the template URI, so the permission check
    // covers every key id under the collection path.
    return new PathProtectionDescriptor("/smartproxy/trusted-keys/*", "authcBasic,perms[nexus:smartproxy:trusted-keys]");
  }

  @GET
  @ResourceMethodSignature(pathParams = @PathParam(TRUSTED_KEY_ID_KEY), output = TrustedKeysResponseEnvelope.class)
  @Override
    public Object get(
      final Context context, final Request request, final Response response, final Variant variant)
    throws ResourceException
  {
    final TrustedKeyResponseEnvelope envelope = new TrustedKeyResponseEnvelope();
    
    final CapabilityIdentity trustedKeyId = this.getTrustedKeyId(request);
    final CapabilityReference reference = this.getCapabilityRegistry().get(trustedKeyId);
    // An unknown id is answered with 404 instead of an empty envelope.
    if (reference == null) {
      throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Cannot find a trusted key with specified id of %s", trustedKeyId));
    }
    envelope.setData(this.asTrustKeyResponse(reference));
    
    return envelope;
  }

    @PUT
    @ResourceMethodSignature(pathParams = @PathParam(TRUSTED_KEY_ID_KEY), input = TrustedKeyRequestEnvelope.class, output = TrustedKeyResponseEnvelope.class)
    @Override
    public Object put(
            final Context restletContext, final Request restletRequest, final Response restletResponse, final Object payload)
    throws ResourceException
  {
      // The payload is cast directly; a payload of any other type fails with ClassCastException.
      final TrustedKeyRequestEnvelope envelope = (TrustedKeyRequestEnvelope) payload;
      final TrustedKeyRequest request = envelope.getData();
      
      final TrustedKeyResponseEnvelope response = new TrustedKeyResponseEnvelope();

      try {
          // The returned reference is the one looked up before the update is applied, and it is
          // that reference that is converted for the response.
          final CapabilityReference capability = this.updateTrustCapability(this.getTrustedKeyId(restletRequest), request);
          response.setData(this.asTrustKeyResponse(capability));
      } catch (InvalidConfigurationException e) {
          handleConfigurationException(e);
      } catch (IOException e) {
          throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                  "Could not manage capabilities configuration persistence store", e);
      }
      
      return response;
  }

  @DELETE
  @ResourceMethodSignature(pathParams = @PathParam(TRUSTED_KEY_ID_KEY))
  public void delete(
      final Context context, final Request request, final Response response)
    throws ResourceException
  {
    try {
      // Any failure during removal is turned into HTTP 500; success answers 204 with no body.
      this.getCapabilityRegistry().remove(this.getTrustedKeyId(request));
      response.setStatus(Status.SUCCESS_NO_CONTENT);
    } catch (Exception e) {
      throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "Could not manage capabilities configuration persistence store", e);
    }
  }

  

  // Looks the capability up first, so an unknown id fails with 404 before anything is written. The
  // new properties hold only the request's certificate, the description comes from the request,
  // and the current enabled flag is passed back unchanged, so this call cannot switch a key on or
  // off.
  private CapabilityReference updateTrustCapability(
    final CapabilityIdentity id, final TrustedKeyRequest data)
    throws IOException, InvalidConfigurationException, ResourceException
  {
    final CapabilityReference reference = this.getCapabilityRegistry().get(id);
    if (reference == null) {
      throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Cannot find a trusted key with specified id of %s", id));
    }

    final Map<String, String> properties = new TrustCapabilityConfiguration()
        .withCertificate(data.getCertificate())
        .asMap();
    this.getCapabilityRegistry().update(reference.context().id(), reference.context().isEnabled(), data.getDescription(), properties);

    return reference;
  }

  private CapabilityIdentity getTrustedKeyId(final Request request) {
    // Wraps the routed path value for the trustedKeyId placeholder, as a string, in a capability
    // identity.
    return CapabilityIdentity.capabilityIdentity(request.getAttributes().get(TRUSTED_KEY_ID_KEY).toString());
  }
}
