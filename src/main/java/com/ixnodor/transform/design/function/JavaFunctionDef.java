/*
 * Function definition whose body is Java source text, with its declared return type kept as plain
 * text. Both strings start empty rather than null.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Implements a function definition based on Java code.
 */
public class JavaFunctionDef extends FunctionDef
{
  String returnType = "";
  String javaCode = "";

  public JavaFunctionDef()
  {
  }

  public JavaFunctionDef(String name)
  {
    super(name);
  }
  
  
  public String getFunctionReturnType()
  {
    return returnType;
  }
  
  public void setFunctionReturnType(String returnType)
  {
    this.returnType = returnType;
  }

  /**
   * Returns the result type of the function.
   * Currently the integer type.
   */
  public Object getResultType()
  {
    // Ignores returnType, so the result type stays the integer type whatever text was set.
    return DataTypeConstants.DESIGNER_INT_TYPE;
  }

  public void setJavaCode(String javaCode)
  {
    this.javaCode = javaCode;
  }

  public String getJavaCode()
  {
    return javaCode;
  }

  /**
   * Runs FunctionDef's checks first, then reports a missing or empty body and names this function.
   */
  public void validate(ValidationMessageListener listener)
  {
    super.validate(listener);
    if((getJavaCode() == null) || (getJavaCode().equals("")))
    {
      listener.validationError("",
        "Java Code not specified for function '" + getName() + "'",
        null, null);
    }
  }
}
