/*
 * Stand-in for the host's "item not found" failure of a repository request.
 */
package org.sonatype.nexus.proxy;

public class ItemNotFoundException
    extends Exception
{
  public ItemNotFoundException(final String message) {
    super(message);
  }
}
