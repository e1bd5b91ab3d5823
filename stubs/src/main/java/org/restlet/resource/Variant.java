/*
 * Stand-in for the REST framework's (Restlet 1.x) representation variant asked for by a GET; the
 * plug-in reads nothing from it (the host answers in XML).
 */
package org.restlet.resource;

public class Variant
{
}
