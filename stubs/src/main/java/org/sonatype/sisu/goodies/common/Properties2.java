/*
 * Stand-in for the goodies library's Properties2: loads java.util.Properties from a URL.
 */
package org.sonatype.sisu.goodies.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class Properties2
{
  public static Properties load(final URL url) throws IOException {
    Properties props = new Properties();
    try (InputStream input = url.openStream()) {
      props.load(input);
    }
    return props;
  }
}
