/*
 * Adds a script tag to the head of the Nexus index page that loads the plugin's bundled
 * JavaScript. A version-based query string on the script URL controls browser caching.
 */
package com.telralix.nexus.plugins.smartproxy.ui;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import java.util.Map;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.AbstractNexusIndexHtmlCustomizer;
import org.sonatype.nexus.plugins.rest.NexusIndexHtmlCustomizer;

/**
 * {@link SmartProxyPlugin} {@link NexusIndexHtmlCustomizer} component.
 */
@Named
@Singleton
@Typed(NexusIndexHtmlCustomizer.class)
public class NexusIndexHtmlCustomizerImpl extends AbstractNexusIndexHtmlCustomizer {

  private final SmartProxyPlugin owner;

  @Inject
  public NexusIndexHtmlCustomizerImpl(final SmartProxyPlugin owner) {
    this.owner = Preconditions.checkNotNull(owner);
  }

  /**
   * Gives "" for a null version. For 1.2 it gives "?v=1.2". For 1.3-SNAPSHOT it gives
   * "?v=1.3-SNAPSHOT&t=" plus the current milliseconds, so each page load fetches snapshot scripts
   * fresh.
   */
  private String getSuffixParameters() {
    final String version = owner.getVersion();
    if (version == null) {
      return "";
    }
    if (version.endsWith("SNAPSHOT")) {
      return String.format("?v=%s&t=%s", version, System.currentTimeMillis());
    }
    return "?v=" + version;
  }

  @Override
  public String getPostHeadContribution(final Map<String, Object> ctx) {
    // For id foo and version 1.2, this produces src="static/js/foo-all.js?v=1.2".
    return String.format(
        "<script src=\"static/js/%s-all.js%s\" type=\"text/javascript\" charset=\"UTF-8\"></script>",
        owner.getId(),
        getSuffixParameters()
    );
  }
}
