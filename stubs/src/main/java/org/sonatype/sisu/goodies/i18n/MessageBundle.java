/*
 * Stand-in for the goodies library's MessageBundle: marker of an interface whose methods give texts,
 * each with its @DefaultMessage.
 */
package org.sonatype.sisu.goodies.i18n;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface MessageBundle
{
  /**
   * The text a method gives, a format for the method's arguments.
   */
  @Documented
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  @interface DefaultMessage
  {
    String value();
  }
}
