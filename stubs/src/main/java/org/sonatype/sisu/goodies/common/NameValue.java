/*
 * Stand-in for the goodies library's NameValue: decodes "name=value" pairs split by a separator
 * pattern into a map; a name without "=" maps to TRUE.
 */
package org.sonatype.sisu.goodies.common;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

public final class NameValue
{
  public static final String TRUE = Boolean.TRUE.toString();

  private NameValue() {
  }

  /**
   * Decodes pairs separated by ",", untrimmed.
   */
  public static Map<String, String> decode(final String input) {
    return decode(",", input, false);
  }

  /**
   * @param separators regular expression matching the separators between pairs
   */
  public static Map<String, String> decode(final String separators, final String input, final boolean trim) {
    checkNotNull(separators);
    checkNotNull(input);
    Map<String, String> result = new LinkedHashMap<>();
    for (String pair : input.split(separators)) {
      if (trim) {
        pair = pair.trim();
      }
      if (pair.isEmpty()) {
        continue;
      }
      int i = pair.indexOf('=');
      String name = i < 0 ? pair : pair.substring(0, i);
      String value = i < 0 ? TRUE : pair.substring(i + 1);
      result.put(trim ? name.trim() : name, trim ? value.trim() : value);
    }
    return result;
  }
}
