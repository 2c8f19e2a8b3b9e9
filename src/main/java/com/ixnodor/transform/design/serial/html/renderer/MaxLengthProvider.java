/*
 * Supplies the maximum length column, ignoring the property name. Only fields of the designer
 * string type report a length. Other types, and a length of -1, give null.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MaxLengthProvider implements ValueProvider {

  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    DataField fld = (DataField) obj;
    if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
      int length = fld.getMaximumLength();
      if (length!=-1) {
        return new Integer(length);
      }
    }
    return null;
  }
}
