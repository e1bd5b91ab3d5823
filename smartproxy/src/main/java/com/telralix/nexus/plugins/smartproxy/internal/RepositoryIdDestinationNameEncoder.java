package com.telralix.nexus.plugins.smartproxy.internal;

import java.nio.charset.StandardCharsets;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Encodes a repository id as one token of an ActiveMQ destination name: letters, digits, '-' and '_'
 * are kept, every other byte (the '.' separator, the '*' and '>' wildcards, the ',' of composite
 * destinations, '%' itself) becomes '%' and two hex digits, so distinct ids give distinct tokens.
 */
public class RepositoryIdDestinationNameEncoder
{
  public String encode(final String repoId) {
    checkNotNull(repoId);
    StringBuilder buff = new StringBuilder();
    for (byte b : repoId.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
        buff.append(c);
      }
      else {
        buff.append(String.format("%%%02X", b & 0xff));
      }
    }
    return buff.toString();
  }
}
