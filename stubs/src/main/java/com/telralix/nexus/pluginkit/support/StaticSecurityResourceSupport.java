/*
 * Stand-in for the plug-in kit's base of a static security resource: the privileges listed in
 * "static-security.xml" beside the plug-in's class, as
 * <security><privilege id="..." permission="..."/>...</security>.
 */
package com.telralix.nexus.pluginkit.support;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sonatype.security.realms.tools.StaticSecurityResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public abstract class StaticSecurityResourceSupport
    implements StaticSecurityResource
{
  public static final String RESOURCE_NAME = "static-security.xml";

  private final Set<String> permissions = new LinkedHashSet<>();

  public StaticSecurityResourceSupport(final Object plugin) {
    URL url = checkNotNull(plugin).getClass().getResource(RESOURCE_NAME);
    checkState(url != null, "Missing %s beside %s", RESOURCE_NAME, plugin.getClass().getName());
    try (InputStream in = url.openStream()) {
      NodeList privileges = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("privilege");
      for (int i = 0; i < privileges.getLength(); i++) {
        permissions.add(((Element) privileges.item(i)).getAttribute("permission"));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Could not read " + url, e);
    }
  }

  @Override
  public Set<String> getPermissions() {
    return permissions;
  }
}
