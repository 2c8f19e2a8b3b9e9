package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.util.EnumObject;

public class TypeSubstitutionOption extends EnumObject {
  private static final EnumClassObjectInfo objInfo;
  static {
    // On first initialisation cachedClass is still null, so the class is resolved by name and kept
    // in cachedClass.
    Class clazz = TypeSubstitutionOption.cachedClass;
    if (clazz == null) {
      try {
        clazz = Class.forName ("com.ixnodor.transform.design.xml.TypeSubstitutionOption");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = clazz;
    }
    // Static initialisers run top to bottom, so objInfo is set before ALWAYS, ABSTRACT_TYPES_ONLY
    // and NEVER are constructed below. Moving those constants above this block would run their
    // constructors while objInfo is still null.
    objInfo = new EnumClassObjectInfo (clazz);
  }

  static Class cachedClass;

  private TypeSubstitutionOption (String name, int ordinal) {
    super (name, ordinal);
  }

  private TypeSubstitutionOption (String name) {
    super (name);
  }

  public static TypeSubstitutionOption[] values() {
    return (TypeSubstitutionOption[])objInfo.values();
  }

  public static String[] names() {
    return objInfo.names();
  }

  public static TypeSubstitutionOption valueOf (String name) {
    return (TypeSubstitutionOption)objInfo.valueOf(name);
  }

  public static TypeSubstitutionOption valueOf (int ordinal) {
    return (TypeSubstitutionOption)objInfo.valueOf(ordinal);
  }

  protected EnumClassObjectInfo getEnumClassObjectInfo () {
    return objInfo;
  }

  /**
   * Specifies that the type and all its derived types can be substituted.
   */
  public static final TypeSubstitutionOption ALWAYS = new TypeSubstitutionOption ("ALWAYS");

  /**
   * Specifies that only types that derive the specified base type can be substituted for the base type.
   * The base type itself cannot be substituted.
   * The option is valid for complex types that have the 'abstract' property set to true.
   */
  public static final TypeSubstitutionOption ABSTRACT_TYPES_ONLY = new TypeSubstitutionOption ("ABSTRACT_TYPES_ONLY");

  /**
   * Specifies that type substitution is not allowed.
   */
  public static final TypeSubstitutionOption NEVER = new TypeSubstitutionOption ("NEVER");

}
