/*
 * Plug-in kit stand-in: renders a capability's Velocity template, a resource beside the class
 * (capability or descriptor) that asks for it.
 */
package com.telralix.nexus.pluginkit.support.capability;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.sonatype.sisu.goodies.template.TemplateParameters;

import static com.google.common.base.Preconditions.checkArgument;

class Templates
{
  private static final VelocityEngine engine = new VelocityEngine();

  static {
    engine.init();
  }

  static String render(final Class<?> owner, final String template, final TemplateParameters parameters)
      throws Exception
  {
    InputStream input = owner.getResourceAsStream(template);
    checkArgument(input != null, "Missing template: %s beside %s", template, owner.getName());
    try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
      StringWriter writer = new StringWriter();
      engine.evaluate(new VelocityContext(parameters.get()), writer, template, reader);
      return writer.toString();
    }
  }
}
