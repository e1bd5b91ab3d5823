/*
 * Lets configuration text be converted into Time values by passing the whole string to Time.parse.
 */
package com.telralix.nexus.plugins.smartproxy.internal.converter;

import com.google.inject.TypeLiteral;

import javax.inject.Named;

import org.sonatype.sisu.goodies.common.Time;

/**
 * {@link Time} converter.
 */
@Named
public class TimeTypeConverter
    extends TypeConverterSupport<Time>
{
  @Override
  protected Object doConvert(final String value, final TypeLiteral<?> toType) throws Exception {
    // Any parse failure propagates unchanged, since doConvert declares Exception.
    return Time.parse(value);
  }
}
