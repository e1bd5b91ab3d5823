/*
 * Stand-in for the host's request context: values a repository request carries to the items and
 * events it causes.
 */
package org.sonatype.nexus.proxy;

import java.util.HashMap;

public class RequestContext
    extends HashMap<String, Object>
{
}
