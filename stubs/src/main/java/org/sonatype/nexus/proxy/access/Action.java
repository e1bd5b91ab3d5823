/*
 * Stand-in for the host's kinds of access a repository request makes.
 */
package org.sonatype.nexus.proxy.access;

public enum Action
{
  create, read, update, delete
}
