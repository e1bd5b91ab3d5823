/*
 * Stand-in for the goodies library's ScriptAccessible: marks a member that scripts may use.
 */
package org.sonatype.sisu.goodies.common;

import java.lang.annotation.Documented;

@Documented
public @interface ScriptAccessible
{
}
