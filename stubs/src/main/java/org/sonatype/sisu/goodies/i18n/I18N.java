/*
 * Stand-in for the goodies library's I18N: creates a MessageBundle whose methods answer their
 * @DefaultMessage formatted (String.format) with the call's arguments.
 */
package org.sonatype.sisu.goodies.i18n;

import java.lang.reflect.Proxy;

import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;

public class I18N
{
  public static <T extends MessageBundle> T create(final Class<T> type) {
    Object bundle = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.invoke(type.getSimpleName(), args);
      }
      DefaultMessage message = method.getAnnotation(DefaultMessage.class);
      if (message == null) {
        throw new IllegalStateException("Missing @DefaultMessage: " + method);
      }
      return args == null ? message.value() : String.format(message.value(), args);
    });
    return type.cast(bundle);
  }
}
