/*
 * Supplies the mandatory or optional column value, ignoring the property name: sections give
 * "N/A", and other fields give "O" when optional, otherwise "M".
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MandatoryOptionalProvider implements ValueProvider {

  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    DataField fld = (DataField) obj;
    return fld.isSection() ? "N/A" : fld.isOptional() ? "O" : "M";
  }
}
