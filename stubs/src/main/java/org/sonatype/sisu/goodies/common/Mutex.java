/*
 * Stand-in for the goodies library's Mutex: a plain object to synchronize on.
 */
package org.sonatype.sisu.goodies.common;

public final class Mutex
{
}
