/*
 * Stand-in for the host's base type of REST request and response bodies.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public abstract class NexusResponse
    implements Serializable
{
}
