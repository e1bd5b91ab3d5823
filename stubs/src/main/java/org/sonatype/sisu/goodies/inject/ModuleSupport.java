/*
 * Stand-in for the goodies library's ModuleSupport: a Guice module base with a logger and
 * bindFactory, which binds an assisted-inject factory building the given type.
 */
package org.sonatype.sisu.goodies.inject;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModuleSupport
    extends AbstractModule
{
  protected final Logger log = LoggerFactory.getLogger(getClass());

  protected <T, F> void bindFactory(final Class<T> type, final Class<F> factory) {
    install(new FactoryModuleBuilder().implement(type, type).build(factory));
  }
}
