/*
 * Stand-in for the host's marker of event inspectors that are called on a thread pool, off the
 * thread that fired the event.
 */
package org.sonatype.nexus.proxy.events;

public interface AsynchronousEventInspector
{
}
