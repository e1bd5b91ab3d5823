/*
 * Produces the handshake response on demand when a repository serves a file item bound to this
 * generator's ID. generateContent gets the HandshakeServer from the provider, marks the item's
 * length as unknown and refreshes its timestamp. It then asks the server for response bytes built
 * from the item's request context and returns them through a ContentLocator typed as XML. Any
 * exception leaves as an unchecked exception.
 */
package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.jetbrains.annotations.NonNls;
import org.sonatype.nexus.proxy.LocalStorageException;
import org.sonatype.nexus.proxy.item.AbstractStorageItem;
import org.sonatype.nexus.proxy.item.ContentGenerator;
import org.sonatype.nexus.proxy.item.ContentLocator;
import org.sonatype.nexus.proxy.item.StorageFileItem;
import org.sonatype.nexus.proxy.repository.Repository;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Handshake {@link ContentGenerator}.
 *
 */
@Named(HandshakeContentGenerator.ID)
@Singleton
public class HandshakeContentGenerator
    extends ComponentSupport
    implements ContentGenerator
{
  /**
   * The installer stores this same value as the item's content generator ID, which is what links
   * stored items to this class.
   */
  @NonNls
  public static final String ID = "smartproxy.HandshakeContentGenerator";

  private final Provider<HandshakeServer> serverProvider;

  @Inject
  public HandshakeContentGenerator(Provider<HandshakeServer> serverProvider) {
    this.serverProvider = checkNotNull(serverProvider);
  }

  @Override
  public String getGeneratorId() {
    return ID;
  }

  @Override
  public ContentLocator generateContent(Repository repository, String path, StorageFileItem item)
      throws LocalStorageException
  {
    // The server is looked up on each call rather than held from construction.
    final HandshakeServer server = serverProvider.get();

    // A length of -1 means unknown, because the content is rebuilt for every request.
    try {
      // clear the length and bump the modified timestamp
      item.setLength(-1);
      // Only AbstractStorageItem exposes setModified; other item types keep their existing
      // timestamp.
      if (item instanceof AbstractStorageItem) {
        ((AbstractStorageItem)item).setModified(System.currentTimeMillis());
      }

      // The bytes come from the current request's context, so different requests for the same path
      // can receive different content.
      final byte[] bytes = server.generateResponse(repository, item.getResourceStoreRequest().getRequestContext());
      if (log.isTraceEnabled()) {
        log.trace("Response content:\n{}", new String(bytes)); // TODO: use an encoder
      }

      // Each getContent call returns a fresh stream over the same byte array.
      return new ContentLocator()
      {
        public InputStream getContent() throws IOException {
          return new ByteArrayInputStream(bytes);
        }

        @NonNls
        public String getMimeType() {
          return "application/xml";
        }

        public boolean isReusable() {
          return false;
        }
      };
    }
    catch (Exception e) {
      // RuntimeExceptions and Errors are rethrown as they are; checked exceptions are wrapped in a
      // RuntimeException.
      throw Throwables.propagate(e);
    }
  }
}
