/*
 * Lets configuration text be converted into ByteSize values by passing the whole string to
 * ByteSize.parse.
 */
package com.telralix.nexus.plugins.smartproxy.internal.converter;

import com.google.inject.TypeLiteral;

import javax.inject.Named;

import org.sonatype.sisu.goodies.common.ByteSize;

/**
 * {@link ByteSize} converter.
 */
@Named
public class ByteSizeTypeConverter
    extends TypeConverterSupport<ByteSize>
{
  @Override
  protected Object doConvert(final String value, final TypeLiteral<?> toType) throws Exception {
    // Any parse failure propagates unchanged, since doConvert declares Exception.
    return ByteSize.parse(value);
  }
}
