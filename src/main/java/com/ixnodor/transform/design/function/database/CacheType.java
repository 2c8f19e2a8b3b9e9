/*
 * Enumeration of caching policies for database results, built on EnumObject, with lookups going
 * through objInfo.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.util.EnumObject;

public class CacheType extends EnumObject
{
  private CacheType(String name, int ordinal)
  {
    super(name, ordinal);
  }

  /**
   * Public, unlike the two-argument constructor, so code outside the class can create further
   * CacheType instances.
   */
  public CacheType(String name)
  {
    super(name);
  }

  public static CacheType[] values()
  {
    return (CacheType[])objInfo.values();
  }

  public static String[] names()
  {
    return objInfo.names();
  }

  public static CacheType valueOf(String name)
  {
    return (CacheType)objInfo.valueOf(name);
  }

  public static CacheType valueOf(int ordinal)
  {
    return (CacheType)objInfo.valueOf(ordinal);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo()
  {
    return objInfo;
  }

  /**
   * Declared above the constants because static fields initialise in textual order.
   */
  private static final EnumClassObjectInfo objInfo =
    new EnumClassObjectInfo(CacheType.class);

  //Cache Types.
  public static final CacheType NO_CACHE = new CacheType("Do Not Cache");
  public static final CacheType CACHE_LOCALLY = new CacheType("Cache Locally");
  public static final CacheType CACHE_GLOBALLY = new CacheType("Cache Globally");
}
