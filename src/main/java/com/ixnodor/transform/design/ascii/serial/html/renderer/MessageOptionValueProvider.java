/*
 * Turns a boolean bean property into message-option display text for an HTML table column: true
 * reads "Entire input/output as a single message" and false reads "Each record as a separate
 * message".
 */
package com.ixnodor.transform.design.ascii.serial.html.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MessageOptionValueProvider extends PropertyValueProvider {


   public String fixValue(Object value) {
      // The value must be a non-null Boolean; null throws NullPointerException and any other type
      // throws ClassCastException.
      boolean b = ((Boolean) value).booleanValue();
      if (b) {
         return "Entire input/output as a single message";
      } else {
         return "Each record as a separate message";
      }
   }

   @Override
   public Object getValue(Object bean,
                          String actualProperty)
           throws IllegalAccessException, NoSuchMethodException,
                  InvocationTargetException {
      // Reads the raw property through the inherited reflective lookup, then maps it to the
      // descriptive text.
      return fixValue(super.getValue(bean, actualProperty));
   }

}
