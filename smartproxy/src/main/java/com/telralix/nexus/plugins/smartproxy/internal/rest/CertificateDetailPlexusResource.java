/*
 * Decodes a PEM-formatted certificate sent in a PUT body and returns the decoded certificate's
 * text form. The framework fills the object from getPayloadInstance, then calls put, which casts
 * it back to read the PEM string. A parse failure is reported as a validation error on the
 * "certificate" key through the inherited configuration-exception handler.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.CertificateDetailRequest;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;

import java.security.cert.CertificateParsingException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;

import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.jetbrains.annotations.NonNls;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

@Named
@Singleton
@Produces( { "application/xml", "application/json", "text/plain" } )
@Consumes( { "application/xml", "application/json" } )
public class CertificateDetailPlexusResource
    extends AbstractTrustedKeyPlexusResource
    implements PlexusResource
{

    @NonNls
    public static final String RESOURCE_URI = "/smartproxy/certificate-detail";

    // Building an instance without a registry always throws, so usable instances come only from
    // the injected constructor.
    public CertificateDetailPlexusResource()
    {
        throw new Error();
    }

    @Inject
    public CertificateDetailPlexusResource( final CapabilityRegistry capabilityRegistry )
    {
        super( capabilityRegistry );
    }

    @Override
    public String getResourceUri()
    {
        return RESOURCE_URI;
    }

    @Override
    public PathProtectionDescriptor getResourceProtection()
    {
        // Access requires basic authentication plus the trusted-keys permission.
        return new PathProtectionDescriptor( getResourceUri(), "authcBasic,perms[nexus:smartproxy:trusted-keys]" );
    }

    @Override
    public Object getPayloadInstance()
    {
        // Empty DTO that the incoming XML or JSON body is read into before put receives it.
        return new CertificateDetailRequest();
    }

    @PUT
    @ResourceMethodSignature( input = CertificateDetailRequest.class, output = String.class )
    @Override
    public Object put( Context context, Request request, Response response, Object payload )
        throws ResourceException
    {
        // The payload is expected to be the object from getPayloadInstance; any other type fails
        // this cast.
        CertificateDetailRequest requestDTO = (CertificateDetailRequest) payload;

        try
        {
            return CertificateUtil.decodePEMFormattedCertificate( requestDTO.getPem() ).toString();
        }
        catch ( CertificateParsingException e )
        {
            // Turns the parse failure into a single validation message keyed "certificate".
            handleConfigurationException( new InvalidConfigurationException(
                validationResponse( "certificate", "Invalid PEM formatted certificate" ) ) );
        }

        // Reached only when the exception handler returns normally, leaving the response body
        // null.
        return null;
    }

    // Wraps one key and message into a response holding exactly one validation error.
    private ValidationResponse validationResponse( final String key, final String msg )
    {
        final ValidationResponse validationResponse = new ValidationResponse();
        validationResponse.addValidationError( new ValidationMessage( key, msg ) );
        return validationResponse;
    }

}
