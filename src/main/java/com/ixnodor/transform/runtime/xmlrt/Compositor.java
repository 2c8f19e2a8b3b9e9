/*
 * Fixed set of content-model compositors built on EnumObject, looked up by name or number through
 * one shared class registry.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.util.EnumObject;

public class Compositor extends EnumObject{

  private Compositor(String name, int val) {
    super(name, val);
  }

  private Compositor(String name) {
    super(name);
  }

  public static Compositor[] getValues(){
    return (Compositor[]) objInfo.values();
  }

  public static String[] getNames() {
    return objInfo.names();
  }

  public static Compositor valueOf(String name){
    return (Compositor) objInfo.valueOf(name);
  }

  public static Compositor valueOf(int val){
    return (Compositor) objInfo.valueOf(val);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo() {
    return objInfo;
  }

  /**
   * Declared before the constants because static fields initialise in textual order, so the
   * registry already exists when each constant is constructed.
   */
  private static final EnumClassObjectInfo objInfo= new EnumClassObjectInfo(Compositor.class);

  public static final Compositor SEQUENCE = new Compositor("sequence");
  public static final Compositor CHOICE = new Compositor("choice");
  public static final Compositor OPTIONAL_CHOICE = new Compositor("optional_choice");
  public static final Compositor ALL = new Compositor("all");

}
