/*
 * Supplies a field's type name for display, ignoring the property name, and gives "" for rows that
 * are not DataField. The name is taken in this order: the first xmlType attribute, then the
 * platform type, then the designer type.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FormatType;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class PlatformTypeProvider implements ValueProvider {

  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    if (obj instanceof DataField) {
      return getPlatformType((DataField)obj);
    } else {
        return "";
    }
  }

  /**
   * Static, so callers can get the same type name without a provider instance; an xmlType
   * attribute overrides both type values.
   */
  public static String getPlatformType(DataField obj) {
    DataField fld = obj;
    String xmlType = fld.getAttributes().getFirstValueByName("xmlType");
    if (xmlType != null) {
      return xmlType;
    }
    FormatType platformType = fld.getPlatformType();
    if (platformType == null) {
      return fld.getType().toString();
    }
    return platformType.toString();
  }
}
