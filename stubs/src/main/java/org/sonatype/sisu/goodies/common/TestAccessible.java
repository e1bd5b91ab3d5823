/*
 * Stand-in for the goodies library's TestAccessible: marks a member made visible for tests.
 */
package org.sonatype.sisu.goodies.common;

import java.lang.annotation.Documented;

@Documented
public @interface TestAccessible
{
}
