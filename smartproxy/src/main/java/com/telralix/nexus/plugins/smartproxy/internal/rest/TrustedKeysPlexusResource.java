/*
 * Serves the trusted-key collection at /smartproxy/trusted-keys. GET lists only active trust-type
 * capabilities. POST creates a new, enabled trust capability from the request's certificate and
 * description. PUT does not change anything; it looks up the trust capability whose certificate
 * fingerprint equals the request's id field, returns it, and rejects it if it is inactive. Every
 * response entry is built with asTrustKeyResponse from the shared base class, and the registry
 * comes from that base class too.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.google.common.base.Predicate;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequestEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeysResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapability;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapabilityConfiguration;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapabilityDescriptor;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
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
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

@Named
@Singleton
@Path(TrustedKeysPlexusResource.RESOURCE_URI)
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
/**
 * A resource for listing active trusted keys, adding new ones and looking one up by certificate fingerprint.
 */
public class TrustedKeysPlexusResource
  extends AbstractTrustedKeyPlexusResource
  implements PlexusResource
{
  @NonNls
  public static final String RESOURCE_URI = "/smartproxy/trusted-keys";

  @SuppressWarnings({"UnusedDeclaration"})
  public TrustedKeysPlexusResource() {
    // Calling this constructor always throws, so instances come only from the injecting
    // constructor.
    throw new Error();
  }

  @Inject
  public TrustedKeysPlexusResource(final CapabilityRegistry capabilityRegistry) {
    super(capabilityRegistry);
  }

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    // Only the collection URI is protected here; single-key paths are covered by the wildcard in
    // the single-key resource.
    return new PathProtectionDescriptor(this.getResourceUri(), "authcBasic,perms[nexus:smartproxy:trusted-keys]");
  }

  @GET
  @ResourceMethodSignature(output = TrustedKeysResponseEnvelope.class)
  @Override
  public Object get(final Context context, final Request request, final Response response, final Variant variant)
        throws ResourceException {
    final TrustedKeysResponseEnvelope envelope = new TrustedKeysResponseEnvelope();

    try {
        // The registry filter selects by type only, so inactive capabilities are skipped in the
        // loop; with three trust capabilities of which one is inactive, the envelope holds two
        // entries.
        final Collection<? extends CapabilityReference> references = this.getTrustCapabilities();
        if (references != null) {
            for (final CapabilityReference reference : references) {
              if (reference.context().isActive())
                  envelope.addData(this.asTrustKeyResponse(reference));
            }
            return envelope;
        }
    } catch (InvalidConfigurationException e) {
        handleConfigurationException(e);
    } catch (IOException e) {
        throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                "Could not access capabilities configuration persistence store", e);
    }

    // Reached when the registry returns null, which gives an empty envelope rather than an error.
    return envelope;
  }

  @POST
  @ResourceMethodSignature(input = TrustedKeyRequestEnvelope.class, output = TrustedKeyResponseEnvelope.class)
  public Object post(
      final Context restletContext, final Request restletRequest, final Response restletResponse, final Object payload)
    throws ResourceException
  {
      final TrustedKeyRequestEnvelope envelope = (TrustedKeyRequestEnvelope) payload;
      final TrustedKeyRequest request = envelope.getData();
    
      final TrustedKeyResponseEnvelope response = new TrustedKeyResponseEnvelope();

      try {
          // The response data is the converted reference returned by the registry's add call.
          final CapabilityReference capability = this.addTrustCapability(request);
          response.setData(this.asTrustKeyResponse(capability));
      } catch (InvalidConfigurationException e) {
          handleConfigurationException(e);
      } catch (IOException e) {
          throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                  "Could not access capabilities configuration persistence store", e);
      }
    
      return response;
  }

  @PUT
  @ResourceMethodSignature(input = TrustedKeyRequestEnvelope.class, output = TrustedKeyResponseEnvelope.class)
  @Override
  public Object put(
      final Context restletContext, final Request restletRequest, final Response restletResponse, final Object payload)
    throws ResourceException
  {
    final TrustedKeyRequestEnvelope envelope = (TrustedKeyRequestEnvelope) payload;
    final TrustedKeyRequest request = envelope.getData();
    
    final TrustedKeyResponseEnvelope response = new TrustedKeyResponseEnvelope();
    // Here the request's id field carries a certificate fingerprint, not a capability id.
    final String fingerprint = request.getId();
    try {
      // Only the first matching capability is used; when nothing matches, next() throws
      // NoSuchElementException, which is caught below and turned into 404.
      final CapabilityReference capability =
          this.getCapabilityRegistry().get(
              new Predicate<CapabilityReference>() {
                @Override
                public boolean apply(@Nullable final CapabilityReference input) {
                  // The type check runs before capabilityAs, so only trust capabilities are
                  // converted to TrustCapability.
                  if (!input.context().type().equals(TrustCapabilityDescriptor.TYPE))
                    return false;
                    
                  final TrustCapability trust = input.capabilityAs(TrustCapability.class);
                  // Uses String.equals, so the fingerprint must match exactly, letter case
                  // included.
                  if (trust.certificateFingerprint().equals(fingerprint))
                    return true;
                  return false;
                }
              }
          ).iterator().next();
      // A key that exists but is inactive answers 400 with a validation message for field "*",
      // whose HTML text links to the capabilities UI, instead of returning the key's data.
      if (!capability.context().isActive()) {
          final ValidationResponse msg = new ValidationResponse();
          msg.addValidationError(new ValidationMessage("*", "Certificate exists, but the trust capability is not active.<br/>Please manage subscription from <a id='sp_goto_capabilities' href='#capabilities'>capabilities UI</a>."));
        throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
      }
      response.setData(this.asTrustKeyResponse(capability));
      return response;
    } catch (NoSuchElementException e) {
      // No trust capability has the given fingerprint.
      throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Cannot find a trusted key with specified fingerprint (%s)", fingerprint));
    }
  }

  private CapabilityReference addTrustCapability(final TrustedKeyRequest request)
          throws InvalidConfigurationException,IOException  {
    // The properties hold only the certificate; the description is passed separately, and true
    // makes the new capability enabled from the start.
    final Map<String, String> properties = new TrustCapabilityConfiguration()
        .withCertificate(request.getCertificate())
        .asMap();
    return this.getCapabilityRegistry().add(TrustCapabilityDescriptor.TYPE, true, request.getDescription(), properties);
  }


  private Collection<? extends CapabilityReference> getTrustCapabilities() throws InvalidConfigurationException, IOException {
      // Filters by trust type only; whether a capability is active is left to the caller.
      final CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities().withType(TrustCapabilityDescriptor.TYPE);
      return this.getCapabilityRegistry().get(filter);
  }


}
