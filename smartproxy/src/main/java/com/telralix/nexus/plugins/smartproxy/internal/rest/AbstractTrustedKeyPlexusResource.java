/*
 * Shared base for the trusted-key REST resources. Request bodies are read as
 * TrustedKeyRequestEnvelope, and XStream is taught the annotations of every trusted-key request,
 * response and certificate DTO so these can be marshalled. asTrustKeyResponse turns one trust
 * capability reference into a TrustedKeyResponse: the capability id and notes, plus a Certificate
 * built from the capability's PEM, fingerprint and certificate detail. Subclasses pass the
 * registry up to the parent constructor.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.Certificate;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.CertificateDetailRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyRequestEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyResponse;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeyResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.TrustedKeysResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.security.TrustCapability;
import com.thoughtworks.xstream.XStream;

import org.jetbrains.annotations.NonNls;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.plexus.rest.resource.PlexusResource;

public abstract class AbstractTrustedKeyPlexusResource extends AbstractSmartProxyPlexusResource implements PlexusResource {

	/**
	 * This hides the parent's log field, so code in this class uses its own logger. Both are named
	 * after the runtime class.
	 */
	@NonNls
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * This always throws, so subclasses have to call the constructor that takes a registry.
	 */
	protected AbstractTrustedKeyPlexusResource()
	{ throw new Error(); }

	protected AbstractTrustedKeyPlexusResource(final CapabilityRegistry capabilityRegistry) {
		super(capabilityRegistry);
	}

	@Override
	public Object getPayloadInstance() {
		// Gives the framework an empty envelope to fill when it deserializes an incoming request
		// body.
		return new TrustedKeyRequestEnvelope();
	}

	@Override
	public void configureXStream(XStream xstream) {
		// The parent configuration runs first, and the DTO annotations are processed on top of it.
		// Without a DTO here, it would not be mapped by its annotations.
		super.configureXStream(xstream);
		xstream.processAnnotations(TrustedKeyRequestEnvelope.class);
		xstream.processAnnotations(TrustedKeyResponseEnvelope.class);
		xstream.processAnnotations(TrustedKeysResponseEnvelope.class);
		xstream.processAnnotations(TrustedKeyRequest.class);
		xstream.processAnnotations(TrustedKeyResponse.class);
		xstream.processAnnotations(Certificate.class);
		xstream.processAnnotations(CertificateDetailRequest.class);
	}

	/**
	 * The id and description come from the reference's context, and the certificate from the
	 * capability itself.
	 */
	TrustedKeyResponse asTrustKeyResponse(CapabilityReference trustReference) throws ResourceException {
		final TrustedKeyResponse response = new TrustedKeyResponse();
		response.setId(trustReference.context().id().toString());
		response.setDescription(trustReference.context().notes());
		// This call is outside the try, so a ClassCastException here is not turned into a 500.
		final TrustCapability trustCapability = trustReference.capabilityAs(TrustCapability.class);
		final Certificate certificate = new Certificate();
		try {
	  	// Any failure from these three reads aborts the whole response instead of returning a
	  	// partial certificate.
	  	certificate.setPem(trustCapability.certificateAsPem());
	  	certificate.setFingerprint(trustCapability.certificateFingerprint());
			certificate.setDetail(trustCapability.certificate().toString());
		} catch (Exception e) {
			// Wrapping the error as a 500 with its cause means callers only need to handle
			// ResourceException.
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "Could not retrieve trust certificate", e);
		}
		response.setCertificate(certificate);
		return response;
	}
}
