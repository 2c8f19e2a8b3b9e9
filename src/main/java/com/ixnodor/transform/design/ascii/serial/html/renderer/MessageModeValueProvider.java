/*
 * Turns a boolean bean property into message-mode display text for an HTML table column: true
 * gives "Batch Mode" and false gives "Single Record Mode".
 */
package com.ixnodor.transform.design.ascii.serial.html.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MessageModeValueProvider extends PropertyValueProvider {
   public String fixValue(Object value) {
      // The value must be a non-null Boolean; null throws NullPointerException and any other type
      // throws ClassCastException.
      boolean b = ((Boolean) value).booleanValue();
      if (b) {
         return "Batch Mode";
      } else {
         return "Single Record Mode";
      }
   }

   @Override
   public Object getValue(Object bean,
                          String actualProperty)
           throws IllegalAccessException, NoSuchMethodException,
                  InvocationTargetException {
      // Reads the raw property through the inherited reflective lookup, then replaces it with the
      // display text.
      return fixValue(super.getValue(bean, actualProperty));
   }

}
