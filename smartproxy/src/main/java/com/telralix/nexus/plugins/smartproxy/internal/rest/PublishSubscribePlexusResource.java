/*
 * Reports and changes, per repository, whether smart proxy event publishing and subscribing are
 * switched on, by working through the capability registry. Restlet calls enter through get and put
 * and JAX-RS calls through the annotated get and update; each path resolves the repository id to a
 * repository first. A read looks up the publish capability and, only for repositories with the
 * proxy facet, the subscribe capability. It builds a status text from capability state, the
 * connection monitor's last failure, the handshake outcome and connection timestamps. An update
 * creates or updates both capabilities and then returns a fresh read, so the caller sees the
 * stored state.
 */
package com.telralix.nexus.plugins.smartproxy.internal.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.event.internal.PublishCapabilityConfiguration;
import com.telralix.nexus.plugins.smartproxy.event.internal.PublishCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.event.internal.SubscribeCapability;
import com.telralix.nexus.plugins.smartproxy.event.internal.SubscribeCapabilityConfiguration;
import com.telralix.nexus.plugins.smartproxy.event.internal.SubscribeCapabilityDescriptor;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionManager;
import com.telralix.nexus.plugins.smartproxy.internal.connection.ConnectionMonitor;
import com.telralix.nexus.plugins.smartproxy.internal.handshake.HandshakeResponse;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.Certificate;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.ConfigurePublishSubscribeRequestEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.ConfigurePublishSubscribeResponseEnvelope;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.PublishSubscribeRequest;
import com.telralix.nexus.plugins.smartproxy.internal.rest.dto.PublishSubscribeResponse;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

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
import org.sonatype.nexus.proxy.NoSuchRepositoryException;
import org.sonatype.nexus.proxy.registry.RepositoryRegistry;
import org.sonatype.nexus.proxy.repository.ProxyRepository;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.nexus.rest.PathProtectionDescriptorBuilder;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

/**
 * PUT (update) capability and read status.
 */
@Named
@Singleton
@Path(PublishSubscribePlexusResource.RESOURCE_URI)
@Produces({ "application/xml", "application/json" })
@Consumes({ "application/xml", "application/json" })
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PublishSubscribePlexusResource
    extends AbstractSmartProxyPlexusResource
    implements PlexusResource
{
    // Serves both as the Restlet request attribute name and as the JAX-RS path parameter name, so
    // it must match the placeholder in RESOURCE_URI.
    @NonNls
    public static final String REPOSITORY_ID_KEY = "repositoryId";

    // The {repositoryId} segment of this template is what getRepositoryId and the @PathParam
    // arguments read.
    @NonNls
    public static final String RESOURCE_URI = "/smartproxy/pub-sub/{repositoryId}";

    // Resolves ids to repositories; an unknown id becomes a 404 in getRepository.
    private final RepositoryRegistry repositoryRegistry;

    // Supplies the per-repository connection monitor whose failure, handshake and timestamps feed
    // the subscription status text.
    private final ConnectionManager connectionManager;

    // Always throws, so an instance built without its collaborators fails at once; only the
    // injected constructor gives a usable resource.
    public PublishSubscribePlexusResource() {
        throw new Error();
    }

    @Inject
    public PublishSubscribePlexusResource(final RepositoryRegistry repositoryRegistry,
        final ConnectionManager connectionManager, CapabilityRegistry capabilityRegistry)
    {
        // The capability registry is handed to the base class and reached here only through
        // getCapabilityRegistry().
        super(capabilityRegistry);
        // checkNotNull throws NullPointerException on a null argument, so a missing dependency
        // fails construction rather than a later request.
        this.connectionManager = Preconditions.checkNotNull(connectionManager);
        this.repositoryRegistry = Preconditions.checkNotNull(repositoryRegistry);
    }

    @Override
    public Object getPayloadInstance() {
        // Tells the framework which type to deserialize a PUT body into; put casts its payload to
        // this same type.
        return new ConfigurePublishSubscribeRequestEnvelope();
    }

    @Override
    public PathProtectionDescriptor getResourceProtection() {
        // Requires HTTP basic authentication plus the smart proxy pub-sub permission for this
        // resource's path.
        return new PathProtectionDescriptorBuilder().path(this).authcBasic().perms("nexus:smartproxy:pub-sub").build();
    }

    @Override
    public void configureXStream(final XStream xstream) {
        // The base configuration runs first, and the DTO annotations are registered on top of it
        // so that request and response envelopes map to their XML or JSON names.
        super.configureXStream(xstream);
        xstream.processAnnotations(ConfigurePublishSubscribeRequestEnvelope.class);
        xstream.processAnnotations(ConfigurePublishSubscribeResponseEnvelope.class);
        xstream.processAnnotations(PublishSubscribeRequest.class);
        xstream.processAnnotations(PublishSubscribeResponse.class);
        xstream.processAnnotations(Certificate.class);
    }

    @Override
    public Object get(Context context, Request request, Response response, Variant variant) throws ResourceException {
        // Restlet entry point; it only extracts the id and shares the JAX-RS read logic.
        String repoId = getRepositoryId(request);
        return get(repoId);
    }

    // Turns the IllegalStateException that getHandshake can throw into null, which the caller
    // reports as "Not connected."
    private HandshakeResponse handshakeResponse(final ConnectionMonitor monitor) {
        try {
            return monitor.getHandshake();
        }
        catch (IllegalStateException e) {
            return null;
        }
    }

    @GET
    public ConfigurePublishSubscribeResponseEnvelope get(@PathParam(REPOSITORY_ID_KEY) String repoId)
        throws ResourceException
    {
        // Looks the repository up before any capability work, so an unknown id yields 404 with no
        // registry access.
        Repository repository = getRepository(repoId);
        ConfigurePublishSubscribeResponseEnvelope envelope = new ConfigurePublishSubscribeResponseEnvelope();

        PublishSubscribeResponse response = new PublishSubscribeResponse();

        // The envelope holds the response object, so every setter called below shows up in the
        // returned envelope.
        envelope.setData(response);
        response.setRepositoryId(repository.getId());

        try {

            // The publish flag reflects whether the capability is enabled, not whether it is
            // active. A status text is set only when it is enabled but inactive; otherwise
            // publishStatus stays unset.
            CapabilityReference publishCapability = getPublishCapability(repository);
            if (publishCapability != null) {
                response.setPublish(publishCapability.context().isEnabled());
                CapabilityContext ctx = publishCapability.context();
                if (!ctx.isActive() && ctx.isEnabled()) {
                    response.setPublishStatus("Publishing not active due to: " +
                        publishCapability.context().stateDescription());
                }
            }

            // Subscribing applies only to repositories with the proxy facet; for others only
            // publish fields are filled.
            if (repository.getRepositoryKind().isFacetAvailable(ProxyRepository.class)) {
                CapabilityReference subscriptionReference = getSubscribeCapability(repository);
                if (subscriptionReference != null) {
                    response.setSubscribe(subscriptionReference.context().isEnabled());
                    SubscribeCapability subscribeCapability =
                        subscriptionReference.capabilityAs(SubscribeCapability.class);
                    // Preemptive fetch is read from the existing subscribe capability's own
                    // configuration.
                    response.setPreemptiveFetch(subscribeCapability.getConfig()
                        .isPreemptiveFetch());
                    // The "Not connected: " prefix is kept for the failure cases. In the ENABLED
                    // case it is replaced only when the monitor reports CONNECTED; otherwise the
                    // status ends up as just this prefix.
                    String subscribeStatus = "Not connected: ";
                    ConnectionMonitor monitor = connectionManager.getMonitor(response.getRepositoryId());
                    CapabilityContext ctx = subscriptionReference.context();
                    // Sets the first matching status only: an enabled but inactive capability wins
                    // over a recorded connection failure, which wins over the handshake result.
                    if (!ctx.isActive() && ctx.isEnabled()) {
                        response.setSubscriptionStatus("Subscription not active due to: " +
                            subscriptionReference.context().stateDescription());
                    }
                    else if (monitor.getLastConnectionFailure() != null) {
                        subscribeStatus += "An error has occurred - " + monitor.getLastConnectionFailure().getMessage();
                        response.setSubscriptionStatus(subscribeStatus);
                    }
                    else {
                        try {
                            // A null handshake, or any exception while reading it (caught below),
                            // gives the plain "Not connected." status without the prefix.
                            HandshakeResponse handshake = handshakeResponse(monitor);
                            if (handshake == null) {
                                response.setSubscriptionStatus("Not connected.");
                            }
                            else {
                                switch (handshake.getStatus()) {
                                    // UNSUPPORTED and INVALID share the same branch and append the
                                    // handshake failure's message.
                                    case UNSUPPORTED:
                                    case INVALID:
                                        subscribeStatus +=
                                            "An error has occurred - " + handshake.getFailure().getMessage();
                                        break;
                                    case DISABLED:
                                        subscribeStatus += "Remote repository does not publish Smart Proxy events.";
                                        break;
                                    case ENABLED:
                                        // An ENABLED handshake produces "Connected to <uri>" only
                                        // while the monitor state is CONNECTED.
                                        if (monitor.getState().equals(ConnectionMonitor.State.CONNECTED)) {
                                            subscribeStatus = "Connected to " + handshake.getUri();
                                        }
                                        break;

                                    case REMOTE_UNTRUSTED: {
                                        // The status carries HTML markup; the anchor id ends with
                                        // the repository id, so each repository's
                                        // install-certificate link has its own id.
                                        subscribeStatus +=
                                            "Remote certificate is not trusted.<br/><br/>"
                                                + "<a href='#' id='sp_remote_cert_"
                                                + repository.getId()
                                                + "'>"
                                                + "Install the remote server's certificate</a> into this server's list of trusted certificates.";
                                        break;
                                    }
                                    case LOCAL_UNTRUSTED: {
                                        String remoteLinkText = "the remote server's list of trusted certificates";
                                        // The cast relies on the proxy facet check above, since
                                        // only proxy repositories reach this branch.
                                        String proxyUrl = ((ProxyRepository) repository).getRemoteUrl();
                                        // The remote URL is split at the first "/content/" into at
                                        // most two parts. For example
                                        // "base/content/repositories/x" gives "base" and a link to
                                        // "base/index.html#smart_proxy". Without "/content/" the
                                        // text stays plain, with no link.
                                        String[] parts = proxyUrl.split("/content/", 2);
                                        if (parts.length > 1) {
                                            String remoteUrl = parts[0] + "/index.html#smart_proxy";
                                            remoteLinkText =
                                                new StringBuilder().append("<a href='").append(remoteUrl).append(
                                                    "' target='_blank'>").append(remoteLinkText).append("</a>")
                                                    .toString();
                                        }

                                        subscribeStatus +=
                                            "This server's certificate is not trusted by the remote.<br/><br/>Install <a href='#smart_proxy'>this server's certificate</a> into "
                                                + remoteLinkText + ".";
                                        break;
                                    }
                                }
                                // Runs after every case of the switch, so the prefixed or replaced
                                // text is always stored.
                                response.setSubscriptionStatus(subscribeStatus);

                                // Certificate details are attached whenever the handshake carries
                                // a certificate, whatever the handshake status was.
                                java.security.cert.Certificate cert = handshake.getCertificate();
                                if (cert != null) {
                                    Certificate certificate = new Certificate();
                                    certificate.setPem(handshake.getCertificatePem());
                                    certificate.setFingerprint(handshake.getCertificateFingerprint());
                                    certificate.setDetail(cert.toString());
                                    response.setCertificate(certificate);
                                }
                            }
                        }
                        catch (Exception e) {
                            // test handshake can throw various exceptions, report not connected.
                            log.trace("Unable to determine handshake status; ignoring", e);
                            response.setSubscriptionStatus("Not connected.");
                        }
                    }

                    // Appends a timestamp to whatever status was set above; connectedSince is
                    // preferred, and unconnectedSince is used only when connectedSince is null.
                    if (monitor.getConnectedSince() != null) {
                        response.setSubscriptionStatus(response.getSubscriptionStatus() + "<br/><br/>Connected since: "
                            + monitor.getConnectedSince());
                    }
                    else if (monitor.getUnconnectedSince() != null) {
                        response.setSubscriptionStatus(response.getSubscriptionStatus()
                            + "<br/><br/>Unconnected since: " + monitor.getUnconnectedSince());
                    }
                }
            }
        }
        catch (InvalidConfigurationException e) {
            // Capability configuration problems go to the inherited handler instead of the generic
            // 500 below.
            handleConfigurationException(e);
        }
        catch (Exception e) {
            // Any other failure during lookup becomes a 500 that wraps the cause.
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                "Could not access capabilities configuration persistence store", e);
        }
        return envelope;
    }

    @Override
    public Object put(Context context, Request request, Response response, Object payload) throws ResourceException {
        String repoId = getRepositoryId(request);
        // The payload is expected to be the envelope type returned by getPayloadInstance.
        return update(repoId, (ConfigurePublishSubscribeRequestEnvelope) payload);
    }

    @PUT
    public ConfigurePublishSubscribeResponseEnvelope update(
        @PathParam(REPOSITORY_ID_KEY) String repoId, ConfigurePublishSubscribeRequestEnvelope envelope)
        throws ResourceException
    {
        // Resolving the repository first means an unknown id yields 404 before any capability is
        // changed.
        Repository repository = getRepository(repoId);
        PublishSubscribeRequest request = envelope.getData();
        try {
            // Publish is updated before subscribe and nothing is rolled back, so if the subscribe
            // step throws, the publish change has already been applied.
            updatePublishCapability(repository, request);
            if (repository.getRepositoryKind().isFacetAvailable(ProxyRepository.class)) {
                updateSubscribeCapability(repository, request);
            }
        }
        catch (InvalidConfigurationException e) {
            handleConfigurationException(e);
        }
        catch (Exception e) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
                "Could not access capabilities configuration persistence store", e);
        }
        // Re-reads through get so the response reflects the registry's state after the update.
        return get(repoId);
    }

    private void updatePublishCapability(final Repository repository, final PublishSubscribeRequest request)
        throws InvalidConfigurationException, IOException
    {
        // Fresh properties hold only the repository id, so an update replaces the stored publish
        // properties with just that id.
        Map<String, String> properties =
            new PublishCapabilityConfiguration().withRepositoryId(repository.getId()).asMap();
        CapabilityReference publishCapability = getPublishCapability(repository);
        if (publishCapability != null) {
            // An existing capability has its enabled flag set to the requested value, so
            // publish=false disables it without removing it.
            getCapabilityRegistry().update(publishCapability.context().id(), request.isPublish(), null, properties);
        }
        else {
            // With no existing capability, one is created, enabled, only when publish is
            // requested; publish=false is then a no-op.
            if (request.isPublish()) {
                getCapabilityRegistry().add(PublishCapabilityDescriptor.TYPE, true, null, properties);
            }
        }
    }

    private void updateSubscribeCapability(final Repository repository, final PublishSubscribeRequest request)
        throws InvalidConfigurationException, IOException
    {
        CapabilityReference subscribeCapability = getSubscribeCapability(repository);
        if (subscribeCapability != null) {
            // The existing properties serve as the base, so other stored subscribe settings are
            // kept while the repository id and preemptive fetch are overwritten.
            getCapabilityRegistry().update(
                subscribeCapability.context().id(),
                request.isSubscribe(),
                null,
                new SubscribeCapabilityConfiguration(subscribeCapability.context().properties())
                    .withRepositoryId(repository.getId()).withPreemptiveFetch(request.isPreemptiveFetch()).asMap());
        }
        else {
            if (request.isSubscribe()) {
                // A new subscribe capability is created enabled, with the requested preemptive
                // fetch and the delete option set to true, but only when subscribing is requested.
                getCapabilityRegistry().add(
                    SubscribeCapabilityDescriptor.TYPE,
                    true,
                    null,
                    new SubscribeCapabilityConfiguration().withRepositoryId(repository.getId())
                        .withPreemptiveFetch(request.isPreemptiveFetch()).withDelete(true).asMap());
            }
        }

    }

    private CapabilityReference getPublishCapability(final Repository repository)
        throws InvalidConfigurationException, IOException
    {
        // Matches capabilities of the publish type whose repository id property equals this
        // repository's id.
        CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities().withType(
            PublishCapabilityDescriptor.TYPE).onRepository(PublishCapabilityConfiguration.REPOSITORY_ID, repository.getId());
        Collection<? extends CapabilityReference> capabilities = getCapabilityRegistry().get(filter);

        if (capabilities != null && !capabilities.isEmpty()) {
            // Only the first match is used, so if several exist, reads and updates both act on
            // whichever the registry returns first.
            return capabilities.iterator().next();
        }
        // Null means no publish capability exists for the repository; callers treat it as absent.
        return null;
    }

    private CapabilityReference getSubscribeCapability(final Repository repository)
        throws InvalidConfigurationException, IOException
    {

        // Same lookup as for publish but for the subscribe type and its repository id property.
        CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities().withType(
            SubscribeCapabilityDescriptor.TYPE).onRepository(SubscribeCapabilityConfiguration.REPOSITORY_ID, repository.getId());

        Collection<? extends CapabilityReference> capabilities =
            getCapabilityRegistry().get(filter);

        if (capabilities != null && !capabilities.isEmpty()) {
            // First match only, as with publish; null means no subscribe capability exists.
            return capabilities.iterator().next();
        }
        return null;
    }

    private String getRepositoryId(final Request request) throws ResourceException {
        // The attribute is filled by Restlet routing from the {repositoryId} segment of
        // RESOURCE_URI.
        Object repositoryId = request.getAttributes().get(REPOSITORY_ID_KEY);

        if (repositoryId == null) {
            // A missing id is reported as 404 rather than a bad request.
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "Repository must be specified");
        }

        return repositoryId.toString();
    }

    /**
     * Retrieve a repository from the repository registry.
     */
    private Repository getRepository(final String repositoryId) throws ResourceException {
        try {
            // Returns the repository for any kind, proxy or not; the callers check for the proxy
            // facet themselves.
            return repositoryRegistry.getRepository(repositoryId);
        }
        catch (NoSuchRepositoryException e) {
            // Converts an unknown id into a 404 that carries the registry's message.
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
        }
    }
}
