/*
 * Holds a method reference parsed from, and rebuilt into, a signature of the shape
 * Class::method(param, param) ReturnType, plus a jar name that is set separately.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionMethodInfo
{
  String className;
  String methodName;

  /**
   * Splits at "::", then "(", then ")" with StringUtils.leftStr/rightStr, trimming each piece, so
   * "a.B::run(int, String) void" yields class a.B, method run, parameters [int, String] and return
   * type void. An empty signature leaves all fields null and the list empty.
   */
  public FunctionMethodInfo(String signature)
  {
    if(!StringUtils.isEmpty(signature))
    {
      className = StringUtils.leftStr(signature, "::").trim();
      signature = StringUtils.rightStr(signature, "::");
      methodName = StringUtils.leftStr(signature, "(").trim();
      signature = StringUtils.rightStr(signature, "(");
      String params = StringUtils.leftStr(signature, ")");
      returnType = StringUtils.rightStr(signature, ")").trim();
      if(params.length() > 0)
      {
        String[] strings = StringUtils.split(params, ",");
        for(int i = 0; i < strings.length; i++)
        {
          String string = strings[i];
          parameters.add(string.trim());
        }
      }
    }
  }

  FunctionMethodInfo(String className, String methodName)
  {
    this.className = className;
    this.methodName = methodName;
  }

  public String getClassName()
  {
    return className;
  }

  public String getMethodName()
  {
    return methodName;
  }

  public List getParameters()
  {
    return parameters;
  }

  public String getReturnType()
  {
    return returnType;
  }

  /**
   * Rebuilds the parsed shape with ", " between parameters, so a parsed signature comes back apart
   * from whitespace. Null fields print as "null".
   */
  public String toString()
  {
    StringBuffer toRet = new StringBuffer();
    toRet.append(className);
    toRet.append("::");
    toRet.append(methodName);
    toRet.append("(");
    for(int i = 0; i < parameters.size(); i++)
    {
      String parameter = (String)parameters.get(i);
      if(i > 0)
      {
        toRet.append(", ");
      }
      toRet.append(parameter);
    }

    toRet.append(")");
    toRet.append(" ");
    toRet.append(returnType);
    return toRet.toString();
  }

  public String getMethodSignature()
  {
    return toString();    
  }

  /**
   * Initialised before any constructor body runs despite its position, so the parsing constructor
   * can add to it.
   */
  List parameters = new ArrayList();
  String returnType;

  String jarName;

  public String getJarName()
  {
    return jarName;
  }

  public void setJarName(String jarName)
  {
    this.jarName = jarName;
  }
}
