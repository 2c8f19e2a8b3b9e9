package com.ixnodor.transform.design.serial.html.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * A ValueProvider that provides a String representation of the maxOccurs field.
 * If the field is -1, then it is represented as Unbounded
 * else its the String representation of the Integer.
 *
 */
public class MaxOccursValueProvider extends PropertyValueProvider {

  public String fixValue(Object fieldValue) {
    // Null passes through, so an unset property stays null.
    if (fieldValue==null) {
      return null;
    }
    // The property must be an Integer here, or the cast throws.
    Integer val = (Integer) fieldValue;
    if (val.intValue()==-1) {
      return "Unbounded";
    } else {
      return fieldValue.toString();
    }
  }

  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // Reads the property through the superclass, then converts -1 to "Unbounded".
    return fixValue(super.getValue(obj, property));
  }
}
