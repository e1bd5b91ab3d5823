/*
 * Exposes the smart proxy's secure connector settings over REST. GET reads the identity
 * certificate and the connector capability from the capability registry, and reports host, port,
 * advertise URI, enabled flag and a status text. PUT turns the request into a connector
 * configuration and adds or updates that capability, then answers by calling get so the client
 * sees the stored result. Both paths find the connector through getConnectorCapability, which
 * takes the first registry entry of the connector type. The registry itself is held by the base
 * class and reached through getCapabilityRegistry.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapability;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityConfiguration;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.SecureConnectorCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.Certificate;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.SettingsRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.SettingsRequestEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.SettingsResponse;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.SettingsResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapability;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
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
import org.sonatype.nexus.plugins.capabilities.CapabilityContext;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

@Named
@Singleton
@Path(SettingsPlexusResource.RESOURCE_URI)
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
/**
 * A resource allowing to manage settings of the network informations for the smart proxy server
 */
public class SettingsPlexusResource
    extends AbstractSmartProxyPlexusResource
    implements PlexusResource

{
  // Also used as the protected path in getResourceProtection, so the permission check covers
  // exactly this URI.
  @NonNls
  public static final String RESOURCE_URI = "/smartproxy/settings";

  @SuppressWarnings({"UnusedDeclaration"})
  public SettingsPlexusResource() {
    // Calling this constructor always throws, so a working instance can only come from the
    // injecting constructor below.
    throw new Error();
  }

  @Inject
  public SettingsPlexusResource(final CapabilityRegistry capabilityRegistry) {
    super(capabilityRegistry);
  }

  @Override
  public Object getPayloadInstance() {
      // The framework parses PUT bodies into this object, and put relies on that when it casts its
      // payload to SettingsRequestEnvelope.
      return new SettingsRequestEnvelope();
  }

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    // Requests to this URI need basic authentication plus the nexus:smartproxy:settings
    // permission.
    return new PathProtectionDescriptor(this.getResourceUri(), "authcBasic,perms[nexus:smartproxy:settings]");
  }

  @Override
  public void configureXStream(final XStream xstream) {
      super.configureXStream(xstream);
      // Annotations are registered for every DTO in both directions, including the nested
      // Certificate used for the identity, so their XML/JSON aliases apply when reading and
      // writing.
      xstream.processAnnotations(SettingsRequestEnvelope.class);
      xstream.processAnnotations(SettingsResponseEnvelope.class);
      xstream.processAnnotations(SettingsRequest.class);
      xstream.processAnnotations(SettingsResponse.class);
      xstream.processAnnotations(Certificate.class);
  }

  @GET
  @ResourceMethodSignature(output = SettingsResponseEnvelope.class)
  @Override
    public Object get(
            final Context restletContext, final Request restletRequest, final Response restletResponse, final Variant variant)
    throws ResourceException
  {
      // The envelope is returned even when neither an identity nor a connector exists; the fields
      // for the missing parts then stay unset.
      final SettingsResponseEnvelope envelope = new SettingsResponseEnvelope();
      final SettingsResponse response = new SettingsResponse();
      envelope.setData(response);

      try {
          final IdentityCapability identityCapability = this.getIdentityCapability();
          // The identity certificate is reported only when an identity capability exists.
          if (identityCapability != null)
            response.setIdentity(this.asCertificate(identityCapability));
          // With a connector capability present its stored configuration is reported; without one,
          // defaults are shown instead.
          final CapabilityReference reference = this.getConnectorCapability();
          if (reference != null) {
            final SecureConnectorCapability connectorCapability =
                    reference.capabilityAs(SecureConnectorCapability.class);
            
            // Enabled is the stored user flag, while active (checked below) says whether the
            // connector is actually running, so a connector can be enabled yet not active.
            final CapabilityContext context = reference.context();
            response.setEnabled(context.isEnabled());
            
            response.setHost(connectorCapability.getConfig().getAddress());
            response.setPort(connectorCapability.getConfig().getPort());
            // The advertise URI is optional in the configuration and is sent as its ASCII string
            // form only when set.
            if (connectorCapability.getConfig().getAdvertiseUri() != null)
              response.setAdvertiseUri(connectorCapability.getConfig().getAdvertiseUri().toASCIIString());

            // Only an active connector reports its live URIs, and checkState throws
            // IllegalStateException if either is null at that point. The status joins them with
            // HTML breaks, e.g. "Listening for connections: <listen><br/><br/>Advertising to
            // clients: <advertise>". An inactive connector instead reports the capability's state
            // description.
            if (context.isActive()) {
              final URI listenUri = connectorCapability.getListenUri();
              Preconditions.checkState(listenUri != null);
              final URI advertiseUri = connectorCapability.getAdvertiseUri();
              Preconditions.checkState(advertiseUri != null);
              final StringBuilder buff = new StringBuilder();
              buff.append("Listening for connections: ").append(listenUri);
              buff.append("<br/><br/>Advertising to clients: ").append(advertiseUri);
              response.setStatus(buff.toString());
            } else
              response.setStatus("Connector not active due to: "+context.stateDescription());
          } else {
            // With no connector yet, the default address and port give the client values to start
            // editing from; enabled and status stay unset.
            response.setHost(SecureConnectorCapabilityConfiguration.DEFAULT_ADDRESS);
            response.setPort(SecureConnectorCapabilityConfiguration.DEFAULT_PORT);
          }
      } catch (InvalidConfigurationException e) {
          handleConfigurationException(e);
      } catch (IOException e) {
          // A registry storage failure is reported as HTTP 500.
          throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                  "Could not access capabilities configuration persistence store", e);
      }
      return envelope;
  }

    @PUT
    @ResourceMethodSignature(input = SettingsRequestEnvelope.class, output = SettingsResponseEnvelope.class)
    @Override
    public Object put(
            final Context restletContext, final Request restletRequest, final Response restletResponse, final Object payload)
    throws ResourceException
  {
      // The cast holds for payloads built from getPayloadInstance; any other object type fails
      // with ClassCastException.
      final SettingsRequestEnvelope envelope = (SettingsRequestEnvelope) payload;
      final SettingsRequest request = envelope.getData();
      
      try {
          this.updateConnectorCapability(request);
      } catch (InvalidConfigurationException e) {
          handleConfigurationException(e);
      } catch (IOException e) {
          throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                  "Could not manage capabilities configuration persistence store", e);
      }
      
      // Re-running get with a null variant builds the response from the registry after the change,
      // so the reply shows the saved values and the connector's current status.
      return this.get(restletContext, restletRequest, restletResponse, null);
  }


  private void updateConnectorCapability(final SettingsRequest request)
          throws InvalidConfigurationException, IOException {
    // The port and address always come from the request; the advertise URI is set on the
    // configuration only when the request carries one.
    final SecureConnectorCapabilityConfiguration configuration = new SecureConnectorCapabilityConfiguration().withPort(request.getPort()).withAddress(request.getHost());
    if (request.getAdvertiseUri() != null) configuration.withAdvertiseUri(request.getAdvertiseUri());
    final Map<String, String> properties = configuration.asMap();

    final CapabilityReference connectorCapability = this.getConnectorCapability();
    // Adds a new capability of the connector type when none exists, otherwise updates the existing
    // one by its id; the enabled flag comes from the request and the description is passed as null
    // in both cases.
    if (connectorCapability == null)
        this.getCapabilityRegistry().add(SecureConnectorCapabilityDescriptor.TYPE, request.isEnabled(), null, properties);
    else
        this.getCapabilityRegistry().update(connectorCapability.context().id(), request.isEnabled(), null, properties);
  }



  // Queries the registry with a type-only filter and returns the first match in iteration order,
  // or null; if several connector capabilities exist, get and put both act only on that first one.
  private CapabilityReference getConnectorCapability()
          throws InvalidConfigurationException, IOException {
      final CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities().withType(SecureConnectorCapabilityDescriptor.TYPE);
      final Collection<? extends CapabilityReference> capabilities = this.getCapabilityRegistry().get(filter);
      // A null result and an empty one both mean there is no connector.
      if (capabilities == null || capabilities.isEmpty())
          return null;
      return capabilities.iterator().next();
  }


}
