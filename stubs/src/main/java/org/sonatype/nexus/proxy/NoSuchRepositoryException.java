/*
 * Stand-in for the host's failure to find a repository by id.
 */
package org.sonatype.nexus.proxy;

public class NoSuchRepositoryException
    extends Exception
{
  public NoSuchRepositoryException(final String repositoryId) {
    super("Repository with ID=\"" + repositoryId + "\" not found");
  }
}
