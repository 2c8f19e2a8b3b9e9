/*
 * Closed enumeration of the kinds of function definition, built on EnumObject. The constructors
 * are private, so only the six constants below exist, and the static lookups delegate to the
 * shared objInfo.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.util.EnumObject;

public class FunctionType extends EnumObject
{
  private FunctionType(String name, int ordinal)
  {
    super(name, ordinal);
  }

  private FunctionType(String name)
  {
    super(name);
  }

  public static FunctionType[] values()
  {
    return (FunctionType[])objInfo.values();
  }

  public static String[] names()
  {
    return objInfo.names();
  }

  public static FunctionType valueOf(String name)
  {
    return (FunctionType)objInfo.valueOf(name);
  }

  public static FunctionType valueOf(int ordinal)
  {
    return (FunctionType)objInfo.valueOf(ordinal);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo()
  {
    return objInfo;
  }

  /**
   * Kept above the constants because static fields initialise in textual order, so it exists
   * before they are constructed.
   */
  private static final EnumClassObjectInfo objInfo =
    new EnumClassObjectInfo(FunctionType.class);

  /**
   * Each constant gets a display name, some with spaces, and no explicit ordinal.
   */
  public static final FunctionType Formula = new FunctionType("Formula");
  public static final FunctionType Mapping = new FunctionType("Mapping");
  public static final FunctionType NativeStaticMethod = new FunctionType("Native Static Method");
  
  public static final FunctionType NativeClass = new FunctionType("Native Class");
  public static final FunctionType NativeCode = new FunctionType("Native Code");
  public static final FunctionType Database = new FunctionType("Database Operation");
}
