/*
 * Minimal contract for a function definition: it only reports its name.
 */
package com.ixnodor.transform.design.function;

public interface IFunctionDef
{
  public String getName();
}
