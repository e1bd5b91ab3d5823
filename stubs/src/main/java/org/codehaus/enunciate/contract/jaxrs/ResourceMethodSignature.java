/*
 * Stand-in for the documentation tool's ResourceMethodSignature: describes a REST method's path
 * parameters and its request and response types.
 */
package org.codehaus.enunciate.contract.jaxrs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.PathParam;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResourceMethodSignature
{
  PathParam[] pathParams() default {};

  Class<?> input() default Object.class;

  Class<?> output() default Object.class;
}
