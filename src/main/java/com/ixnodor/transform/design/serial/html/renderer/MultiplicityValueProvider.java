/*
 * Builds the multiplicity cell text for an HTML table, formatting a DataField's minimum and
 * maximum occurrence counts as a bracketed range.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MultiplicityValueProvider implements ValueProvider {

  /**
   * The property name is ignored, so any column property requested yields the same text for a
   * given row object.
   */
  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // A null row fails this instanceof check and also gets the empty string.
    if (obj instanceof DataField) {
      DataField fld = (DataField) obj;
      int minOccurs = fld.getMinOccurs();
      int maxOccurs = fld.getMaxOccurs();
      // Min 0, max -1 gives "[0..n]", and min 1, max 3 gives "[1..3]".
      return "["+minOccurs +".."+(maxOccurs==DataFieldSection.UNBOUNDED?"n":Integer.toString(maxOccurs))+"]";
    } else {
      // Non-field rows get an empty string.
      return "";
    }
  }

}
