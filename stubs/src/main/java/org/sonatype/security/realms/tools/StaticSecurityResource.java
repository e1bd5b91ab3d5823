/*
 * Stand-in for the host's contract of a plug-in's static security configuration: the permissions it
 * defines (the host's user holds them; a REST resource guarded by any other one is refused).
 */
package org.sonatype.security.realms.tools;

import java.util.Set;

public interface StaticSecurityResource
{
  Set<String> getPermissions();
}
