/*
 * Holds what one test run produced: named output parameters in insertion order, an optional
 * exception parameter kept apart from them, and the primary input as a string.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestOutput implements Serializable {
   List<Parameter> outputs;
   Parameter exception;
   String primaryInput;

   public TestOutput() {
      outputs = new ArrayList<Parameter>();
   }

   public List<Parameter> getOutputs() {
      return outputs;
   }

   public Parameter getParameter(String name) {
      return getParameter(outputs, name);
   }

   /**
    * Linear search for the first non-null parameter whose name equals the given one, or null; null
    * entries in the list are skipped.
    */
   private Parameter getParameter(List<Parameter> parameters, String name) {
      for (int i = 0; i < parameters.size(); i++) {
         Parameter parameter = parameters.get(i);
         if (parameter != null && name.equals(parameter.getName())) {
            return parameter;
         }
      }
      return null;
   }

   public Parameter getException() {
      return exception;
   }

   public void addParameter(Parameter parameter) {
      outputs.add(parameter);
   }

   public void setException(Parameter exception) {
      this.exception = exception;
   }

   public String getPrimaryInput() {
      return primaryInput;
   }

   public void setPrimaryInput(String primaryInput) {
      this.primaryInput = primaryInput;
   }
}
