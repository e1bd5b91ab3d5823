package com.telralix.nexus.plugins.smartproxy.internal;

import java.util.Date;

import javax.annotation.Nullable;

/**
 * {@link java.util.Date} utilities.
 */
public class Dates
{

  /**
   * Returns a copy of the given {@link Date}, except if null, which yields null.
   */
  public static Date copy(@Nullable Date date) {
    // Date is mutable, so the new instance keeps later changes from reaching the caller's Date.
    return date == null ? null : new Date(date.getTime());
  }

}
