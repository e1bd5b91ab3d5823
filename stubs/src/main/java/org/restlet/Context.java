/*
 * Stand-in for the REST framework's (Restlet 1.x) context handed to each resource call; the plug-in
 * passes it along and reads nothing from it.
 */
package org.restlet;

public class Context
{
}
