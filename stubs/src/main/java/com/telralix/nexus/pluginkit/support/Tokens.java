/*
 * Stand-in for the plug-in kit's Tokens: text, byte and encoding helpers for tokens.
 */
package com.telralix.nexus.pluginkit.support;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

public class Tokens
{
  /**
   * True for null and for blank text.
   */
  public static boolean isEmpty(final String value) {
    return value == null || value.trim().isEmpty();
  }

  public static byte[] bytes(final String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  public static String string(final byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static String encodeBase64String(final byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static byte[] decodeBase64(final byte[] bytes) {
    return Base64.getDecoder().decode(bytes);
  }

  public static String encodeHexString(final byte[] bytes) {
    return BaseEncoding.base16().lowerCase().encode(bytes);
  }

  /**
   * A secret as it may be logged: one '*' per character.
   */
  public static String mask(final String value) {
    return value == null ? null : Strings.repeat("*", value.length());
  }
}
