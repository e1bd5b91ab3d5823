/*
 * Stand-in for the goodies library's ComponentSupport: a base class giving each component a logger
 * named after its class.
 */
package org.sonatype.sisu.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
