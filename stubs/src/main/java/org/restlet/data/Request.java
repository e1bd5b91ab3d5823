/*
 * Stand-in for the REST framework's (Restlet 1.x) request: its attributes hold the values of the
 * resource URI's {name} path parameters.
 */
package org.restlet.data;

import java.util.HashMap;
import java.util.Map;

public class Request
{
  private final Map<String, Object> attributes = new HashMap<>();

  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
