/*
 * Casts a single numeric argument to the type named by the castto property and emits a
 * target-language cast expression. init resolves that type once. Validation records an error for a
 * wrong argument count or a non-numeric argument, and otherwise reports the configured type.
 * Generation wraps the generated argument in a parenthesised cast that uses the context's name for
 * the type.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

public class CastOperatorFunction extends AbstractFormulaFunction {
	String operator;
	FormulaType operatorType;
	
	public void init(Properties props) throws FormulaException {
		operator = props.getProperty("castto");
		operatorType = FormulaType.valueOf(operator);
		if (operator == null)
			throw new FormulaException("The property operator required for CastOperatorFunction is missing in the config");
	}

	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		return super.getReturnTypeHelper(cxt, args);
	}

		
	public void getFunctionReturnType(FormulaValidationContext cxt,  
			ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		// Each failed check sets only the error and returns early, so no return type is recorded.
		if (args.length != 1) {
			functionInvocationInfo.setError("The cast function expects one argument. Found " + args.length + " arguments.");
			return;
		}
		
		if (! TypeFunctions.isPrimitiveNumericNoVariant(cxt.getReturnType(args[0]))) {
			functionInvocationInfo.setError("Attempt to convert a non-numeric value to a numeric value");
			return;
		}
		
		functionInvocationInfo.setReturnType(operatorType);
	}

	
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
	{
		StringBuffer toRet = new StringBuffer();
		// For a type the context names "long" and an argument generated as e, the output is
		// "((long)e)". Only args[0] is read, since validation enforces a single argument.
		toRet.append("((");
		toRet.append(cxt.getLanguageTypeName(operatorType));
		toRet.append(")");
		toRet.append(args[0].generate(cxt));
		toRet.append(")");
		return toRet.toString();
	}
}
