/*
 * A type-safe enumeration of field kinds built on EnumObject. Its five constants are created once
 * in the static initializer, and lookup by name or by ordinal goes through one shared
 * EnumClassObjectInfo.
 */
package com.ixnodor.transform.design.input.xml.dtd;

import com.ixnodor.transform.util.EnumObject;

public class FieldType extends EnumObject{
  private static final EnumClassObjectInfo objInfo;
  
  static{
    Class cls = FieldType.class;
    // objInfo is assigned before any constant is built, so it is already set when the constants
    // below are created.
    objInfo = new EnumClassObjectInfo(cls);
    
    ELEMENT = new FieldType("ELEMENT");
    ATTRIBUTE = new FieldType("ATTRIBUTE");
    // VALUE is built with the name PCDATA, not VALUE.
    VALUE = new FieldType("PCDATA");
    GROUP = new FieldType("GROUP"); 
    ANY = new FieldType("ANY"); 
  }
   
  private FieldType(String name, int ordinal) {
    super(name, ordinal);
  }
  
  private FieldType(String name) {
    super(name);
  }
  
  /**
   * These are final yet assigned in the static block above, which Java allows because each is
   * assigned exactly once there.
   */
  public static final FieldType ELEMENT;
  public static final FieldType ATTRIBUTE;
  public static final FieldType VALUE;
  public static final FieldType GROUP; 
  public static final FieldType ANY; 
  
  public static Object[] values() {
    return objInfo.values();
  }
  
  public static String[] Names() {
    return objInfo.names();
  }
  
  public static FieldType valueOf(String name) {
    return (FieldType) objInfo.valueOf(name);
  }
  
  public static FieldType valueOf(int ordinal) {
    return (FieldType) objInfo.valueOf(ordinal);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo() {
    return objInfo;
  }
}
