/*
 * Implements the In function, a test that a value equals one of a list of allowed values.
 * Validation reduces the first argument's type to its primary type and requires it to be in the
 * supported list. Every later argument must implicitly cast to that type, and the result is
 * boolean. generate emits a call to the static valueIn method on a class resolved through
 * StaticMethodFunction. It passes the checked value, cast to a nullable type when the target
 * language supports null, followed by the allowed values built into a var-arg list.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

public class InFunction extends AbstractFormulaFunction
{
   /**
    * This default class name is resolved through StaticMethodFunction.getImplClassName rather than
    * being emitted directly.
    */
   public static final String CLASS_NAME = "com.ixnodor.transform.runtime.formula.ValidationFunctions";
   public static final String FUNCTION_NAME = "valueIn";
   
   /**
    * These are the types the checked value may have after toPrimaryType. Membership is tested with
    * equals.
    */
   public final static FormulaType[] supportedTypes = new FormulaType[]{INT_TYPE, FLOAT_TYPE, DOUBLE_TYPE, DATE_TYPE, STRING_TYPE, CHAR_TYPE, LONG_TYPE, BOOLEAN_TYPE, BIG_INTEGER_TYPE, BIG_DECIMAL_TYPE};

   @Override
   public void init(Properties props) throws FormulaException
   {

   }

   @Override
   public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
   {
      // A single argument is rejected, while two arguments mean exactly one allowed value.
      if ( args.length < 2 ) 
      {
         throw new FormulaFunctionException("The 'In' function should contain at least two arguments.");
      }
      
      Object valueType = cxt.getReturnType(args[0]);
      valueType = FormulaType.toPrimaryType(valueType);
      
      if ( !in( valueType, supportedTypes ) ) 
      {
         throw new FormulaFunctionException( "The type '" + valueType + "' is not supported by 'in' function.");
      }
      
      for (int i = 1; i < args.length; i++)
      {
         Object allowedValueType = cxt.getReturnType(args[i]);
         // The cast must go from each allowed value to the checked value's type, not the reverse.
         if ( !TypeFunctions.implicitCast( allowedValueType, valueType) ) 
         {
            throw new FormulaFunctionException( "The type of the value being checked (" + valueType + ") is incompatible with the type of one of the allowed values (" + allowedValueType + ").");
         }
      }

      return BOOLEAN_TYPE;
   }
   
   /**
    * This is a linear search that returns true at the first element equal to the value and false
    * for an empty array.
    */
   private boolean in(Object value, FormulaType[] allowedValues)
   {
      for (int i=0;i < allowedValues.length;i++)
      {
         if ( allowedValues[i].equals(value) ) return true;
      }
      return false;
   }

   @Override
   public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
   {
      String className = StaticMethodFunction.getImplClassName(cxt,CLASS_NAME);
      String separator = StaticMethodFunction.getImplSeparator(cxt);
      StringBuffer toRet = new StringBuffer("");
      // Generation uses the raw type of the checked value, not the primary type used during
      // validation.
      Object valueType = cxt.getReturnType(args[0]);
      
      toRet.append(className).append(separator).append(FUNCTION_NAME).append("(");
      String argStr;
      if ( StaticMethodFunction.langSupportsNull(cxt) )
      {
         // In languages with null, the value is cast to its nullable form so that a null value can
         // still be passed to valueIn.
         argStr = cxt.applyImplicitCast(FormulaType.toNullableType(valueType), args[0]);
      }
      else
      {
         argStr = args[0].generate(cxt);
      }
      
      toRet.append( argStr );
      
      toRet.append(", ");
      // The helper receives the whole argument array together with the checked value's type and
      // builds the text that follows the first argument.
      String varArgList = StaticMethodFunction.getImplVarArgList(cxt, valueType, args);
      toRet.append(varArgList);
      
      toRet.append(")");
      return toRet.toString();
   }
}
