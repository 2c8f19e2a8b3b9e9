/*
 * Defines a fixed set of named error display styles as constants on the EnumObject base. Listing
 * and lookup by name or ordinal are delegated to one shared class info object.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.util.EnumObject;

public class WebFormErrorStyle extends EnumObject {
  /**
   * Declared before the constants, so static initialization sets it before any constant is
   * constructed.
   */
  private static final EnumClassObjectInfo objInfo =
    new EnumClassObjectInfo (WebFormErrorStyle.class);

  /**
   The string 'text'
   */
  public static final WebFormErrorStyle TEXT =
    new WebFormErrorStyle ("text");

  /**
   The string 'text-right-align'
   */
  public static final WebFormErrorStyle TEXT_RIGHT_ALIGN =
    new WebFormErrorStyle ("text-right-align");

  /**
   The string 'tooltip'
   */
  public static final WebFormErrorStyle TOOLTIP =
    new WebFormErrorStyle ("tooltip");

  /**
   The string 'tooltippopup'
   */
  public static final WebFormErrorStyle TOOLTIP_POPUP =
    new WebFormErrorStyle ("tooltippopup");

  private WebFormErrorStyle(String name, int ordinal) {
    super (name, ordinal);
  }

  private WebFormErrorStyle(String name) {
    super (name);
  }

  public static WebFormErrorStyle[] values() { return (WebFormErrorStyle[]) objInfo.values(); }
  public static String[] names() { return objInfo.names(); }
  public static WebFormErrorStyle valueOf (String val) { return (WebFormErrorStyle) objInfo.valueOf (val); }
  public static WebFormErrorStyle valueOf (int ordinal) { return (WebFormErrorStyle) objInfo.valueOf (ordinal); }

  /**
   * Hands the base class the shared info for this type.
   */
  protected EnumClassObjectInfo getEnumClassObjectInfo() { return objInfo; }
}
