/*
 * Base for the smart proxy REST resources. It holds a required CapabilityRegistry, looks up the
 * identity capability through it, and turns that capability's certificate into a Certificate DTO.
 * Subclasses must go through the registry constructor, which also marks the resource as modifiable
 * so it can accept write requests. Failures while reading certificate data reach callers only as
 * an HTTP 500 ResourceException.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.Certificate;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapability;
import com.telralix.nexus.plugins.smartproxy.internal.security.IdentityCapabilityDescriptor;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder;
import org.sonatype.nexus.rest.AbstractNexusPlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResource;

/**
 * Base smart proxy {@link PlexusResource} component.
 */
public abstract class AbstractSmartProxyPlexusResource extends AbstractNexusPlexusResource implements PlexusResource {

	@NonNls
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * This always throws, so every instance has to be built through the constructor that takes a
	 * registry.
	 */
	public AbstractSmartProxyPlexusResource()
	{ throw new Error(); }

	private final CapabilityRegistry capabilityRegistry;

	public AbstractSmartProxyPlexusResource(CapabilityRegistry capabilityRegistry) {
		super();
		// A null registry fails here with NullPointerException instead of later during a lookup.
		this.capabilityRegistry=Preconditions.checkNotNull(capabilityRegistry);
		setModifiable(true);
	}

	CapabilityRegistry getCapabilityRegistry() { return capabilityRegistry; }

	IdentityCapability getIdentityCapability() throws InvalidConfigurationException, IOException {
		// The lookup matches by the identity capability type alone, so any configured identity
		// capability qualifies.
		final CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities().withType(IdentityCapabilityDescriptor.TYPE);
		final Collection<? extends CapabilityReference>capabilityReferences = capabilityRegistry.get(filter);
		// Returns null when the registry gives back null or an empty collection. Otherwise it
		// takes the first reference the iterator yields and ignores any others.
		return capabilityReferences == null || capabilityReferences.isEmpty() ? null : capabilityReferences.iterator().next().capabilityAs(IdentityCapability.class);
	}

	/**
	 * Copies the PEM text, fingerprint and certificate toString output into a new DTO. A null
	 * capability causes a NullPointerException inside the try, so it is also reported as a 500.
	 */
	static Certificate asCertificate(IdentityCapability identityCapability) throws ResourceException {
		try {
			final Certificate certificate = new Certificate();
			certificate.setPem(identityCapability.certificateAsPem());
			certificate.setFingerprint(identityCapability.certificateFingerprint());
			certificate.setDetail(identityCapability.certificate().toString());
			return certificate;
		} catch (Exception e) {
			// Every exception raised while reading certificate data becomes a 500 with the cause
			// attached, so callers only need to handle ResourceException.
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "Could not retrieve identity certificate", e);
		}
	}
}
