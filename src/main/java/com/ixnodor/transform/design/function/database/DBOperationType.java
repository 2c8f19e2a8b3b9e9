/*
 * Enumeration of database operation kinds built on EnumObject. DBQueryInfo compares against QUERY
 * and UPDATE by reference to choose the return types it accepts, and STORED_PROC gets no
 * return-type check there.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.util.EnumObject;

public class DBOperationType extends EnumObject
{
  private DBOperationType(String name, int ordinal)
  {
    super(name, ordinal);
  }

  /**
   * Public, so further operation types can be created outside the class.
   */
  public DBOperationType(String name)
  {
    super(name);
  }

  public static DBOperationType[] values()
  {
    return (DBOperationType[])objInfo.values();
  }

  public static String[] names()
  {
    return objInfo.names();
  }

  public static DBOperationType valueOf(String name)
  {
    return (DBOperationType)objInfo.valueOf(name);
  }

  public static DBOperationType valueOf(int ordinal)
  {
    return (DBOperationType)objInfo.valueOf(ordinal);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo()
  {
    return objInfo;
  }

  /**
   * Kept above the constants since static fields initialise in textual order.
   */
  private static final EnumClassObjectInfo objInfo =
    new EnumClassObjectInfo(DBOperationType.class);

  //Operation Types.
  public static final DBOperationType QUERY = new DBOperationType("Query");
  public static final DBOperationType UPDATE = new DBOperationType("Insert/Update");
  public static final DBOperationType STORED_PROC = new DBOperationType("Stored Procedure");
}
