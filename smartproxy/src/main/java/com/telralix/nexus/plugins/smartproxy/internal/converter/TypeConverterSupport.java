package com.telralix.nexus.plugins.smartproxy.internal.converter;

import java.lang.reflect.ParameterizedType;

import com.google.common.base.Throwables;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.TypeConverter;

/**
 * Support for {@link TypeConverter} modules, which convert configuration strings to the type given as
 * the type argument of the subclass.
 */
public abstract class TypeConverterSupport<T>
    extends AbstractModule
    implements TypeConverter
{
  @Override
  protected void configure() {
    ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
    convertToTypes(Matchers.only(TypeLiteral.get(type.getActualTypeArguments()[0])), this);
  }

  @Override
  public Object convert(final String value, final TypeLiteral<?> toType) {
    try {
      return doConvert(value, toType);
    }
    catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  protected abstract Object doConvert(String value, TypeLiteral<?> toType) throws Exception;
}
