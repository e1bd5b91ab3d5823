/*
 * Builds one KeyStoreManager when the container creates this singleton, rooted at the configured
 * keystore directory, and hands that same instance to every injection point asking for the
 * smartproxy-named manager.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import com.telralix.nexus.plugins.smartproxy.SmartProxyConfiguration;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.sisu.goodies.ssl.keystore.KeyStoreManager;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The plug-in's {@code @Named("smartproxy")} {@link KeyStoreManager}: node identity and trusted
 * certificates, kept under {@link SmartProxyConfiguration#getKeystoreDir()}.
 */
@Named("smartproxy")
@Singleton
public class KeyStoreManagerProvider
    implements Provider<KeyStoreManager>
{
  private final KeyStoreManager keyStoreManager;

  @Inject
  public KeyStoreManagerProvider(final SmartProxyConfiguration config) {
    // checkNotNull rejects a missing configuration before getKeystoreDir is read; building here
    // rather than in get() means the manager exists as soon as the provider is injected.
    this.keyStoreManager = new KeyStoreManager(checkNotNull(config).getKeystoreDir());
  }

  @Override
  public KeyStoreManager get() {
    return keyStoreManager;
  }
}
