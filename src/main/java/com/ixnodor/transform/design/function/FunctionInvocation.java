/*
 * Binds a FormulaFunctionDef to a concrete call: a name, plus an optional parameter format and
 * return type that each fall back to the definition's own when null. The constructor suffixes the
 * name with the definition's scope, so one definition reached through different scopes gets
 * distinct names. Equality and hashing combine the definition's identity, the resolved name and
 * the parameter types in order. COMPARATOR sorts by resolved name alone, so two invocations it
 * ranks as equal may still differ under equals.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Comparator;

public class FunctionInvocation
{
  protected static Log log = LogFactory.getLog(FunctionInvocation.class);

  /**
   * Compares two FunctionInvocation-s using their getName() values and returns
   * the comparison result. If they are equal then this Comparator treats them
   * to be equal.
   */
  public static final Comparator COMPARATOR = new FunctionInvocationComparator();

  final FormulaFunctionDef formulaFunctionDef;
  final FunctionDef.ParametersDataFormat parameters;
  DesignerType returnType;
  String name;

  public FunctionInvocation(FormulaFunctionDef formulaFunctionDef)
  {
    this(formulaFunctionDef, null, null, null);
  }

  public FunctionInvocation(FormulaFunctionDef formulaFunctionDef,
    String name)
  {
    this(formulaFunctionDef, name, null, null);
  }

  public FunctionInvocation(FormulaFunctionDef formulaFunctionDef,
    String name, FunctionDef.ParametersDataFormat parameters,
    DesignerType returnType)
  {
    this.formulaFunctionDef = formulaFunctionDef;
    this.name = appendScope(name, formulaFunctionDef);
    this.parameters = parameters;
    this.returnType = returnType;
  }

  
  
  /**
   * Defaults a null name to the definition's name, then appends "_" and the scope name passed
   * through StringUtils.toIdentifier when the definition has a scope. For example, a null name on
   * a definition "total" with a scope gives "total_" followed by the converted scope name. def
   * must not be null.
   */
  private String appendScope(String name, FormulaFunctionDef def)
  {
    if(name == null)
      name = def.getName();
      
     IDesignElement scope = def.getScope();
     if(scope != null)
       name += "_" + StringUtils.toIdentifier(scope.getName());
      
    return name;
  }

  public String getName()
  {
    if(name == null)
      return formulaFunctionDef.getName();
    else
      return name;
  }

  public String getCode()
  {
    return formulaFunctionDef.getCode();
  }

  public FormulaFunctionDef getFormulaFunctionDef()
  {
    return formulaFunctionDef;
  }

  public FunctionDef.ParametersDataFormat getParameters()
  {
    return (parameters == null) ? formulaFunctionDef.getParameters() :
      parameters;
  }

  public DesignerType getReturnType()
  {
    return (returnType == null) ? formulaFunctionDef.getFunctionReturnType() :
      returnType;
  }
  
  /**
   * Passing null restores the fallback to the definition's return type.
   */
  public void setReturnType(DesignerType returnType)
  {
    this.returnType = returnType;
  }

  public boolean isReturnOptional()
  {
    return (formulaFunctionDef != null) ? formulaFunctionDef.isReturnOptional() :
       false;
  }

  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }

    if((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }

    final FunctionInvocation that = (FunctionInvocation)o;

    // Definitions are compared by reference, not equals, so two equal but separate definitions
    // make the invocations unequal.
    if(formulaFunctionDef != that.formulaFunctionDef)
    {
      return false;
    }

    if(!getName().equals(that.getName()))
    {
      return false;
    }

    return equals(getParameters(), that.getParameters());
  }

  public int hashCode()
  {
    int result = formulaFunctionDef.hashCode();
    // Mixes the definition hash, the resolved name and the parameter-type hash, all of which
    // equals also checks, so equal invocations get equal hashes.
    result = 29 * result + getName().hashCode()*13 +
      hashCode(getParameters());
    return result;
  }

  /**
   * Adds 31 times each field type's hash, so null gives 0 and the result ignores field order and
   * names. This stays consistent with equals(first, second), which accepts only formats with equal
   * types in the same positions.
   */
  public static int hashCode(FunctionDef.ParametersDataFormat parameters)
  {
    int result = 0;
    if(parameters != null)
    {
      for(int i = 0; i < parameters.getFieldCount(); i++)
      {
        DataField field = parameters.getField(i);
        result += 31 * field.getType().hashCode();
      }
    }

    return result;
  }

  /**
   * Two nulls or the same object are equal, and one null is unequal. Otherwise the formats need
   * the same field count and equal types position by position; for example (int, string) and
   * (string, int) are unequal though their hashes match.
   */
  public static boolean equals(FunctionDef.ParametersDataFormat first,
    FunctionDef.ParametersDataFormat second)
  {
    if(first == second)
    {
      return true;
    }

    if((first == null) || (second == null))
    {
      return false;
    }

    if(first.getFieldCount() != second.getFieldCount())
    {
      return false;
    }

    for(int i = 0; i < first.getFieldCount(); i++)
    {
      DataField thisField = first.getField(i);
      DataField thatField = second.getField(i);

      if(!thisField.getType().equals(thatField.getType()))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Casts both arguments, so anything but a FunctionInvocation raises ClassCastException.
   * Invocations with equal names compare as 0 whatever their definition or parameters.
   */
  private static class FunctionInvocationComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      FunctionInvocation f1 = (FunctionInvocation)o1;
      FunctionInvocation f2 = (FunctionInvocation)o2;
      return f1.getName().compareTo(f2.getName());
    }
  }
}
