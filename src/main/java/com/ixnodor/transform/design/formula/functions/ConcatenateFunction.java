/*
 * Validates that concat gets at least two arguments of basic types and types the call as a string.
 * Generation emits calls to the runtime text class's concat method with at most six operands per
 * call. Longer lists are folded by making each earlier call the first operand of the next one.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

/**
 * Returns a new string from the concatenation of a sequence of values.
 * <p>
 * Non-string arguments are converted to strings. Long argument lists are
 * split into nested concat calls.
 */
public class ConcatenateFunction extends AbstractFormulaFunction {
	public final static String CLASS_NAME = "com.ixnodor.transform.runtime.formula.TextFunctions";
	public final static String FUNCTION_NAME = "concat";
	
	public void init(Properties props) throws FormulaException {
	}

	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		if (args.length < 2)
			throw new FormulaFunctionException("The Concat function should contain atleast two arguments.");
		if (! TypeFunctions.checkBasicType(cxt, args))
			throw new FormulaFunctionException("Type incompatibility for concat function."
							+ " Concat can be applied only on basic types"
							+ " (sections and void are not allowed)");

		for (int i = 0; i < args.length; i++) {
			Object exprReturnType = cxt.getReturnType(args[i]);
		}
		return STRING_TYPE;
	}

	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException 
	{
		StringBuffer result = new StringBuffer();
		int i= 0;
		// Each emitted call holds at most six operands; after the first chunk, one of those slots
		// goes to the previous call.
		int MAX_ARGS = 6;
		// Trace with eight arguments: the first pass takes args 0 to 5 and returns 6, and the
		// second takes the previous call plus args 6 and 7 and returns 11, which ends the loop.
		while (i < args.length) {
			i = generateConcat(cxt, args, i, MAX_ARGS, result);
		}
		return result.toString();
	}
	
	int generateConcat(FormulaContext cxt, ExpressionNode[] args, int startIndex, 
			int length, StringBuffer previousResult) 
		throws FormulaException 
	{
		boolean cpp = cxt.getLanguageName().equals("cpp");
		// The class name and the member separator come from StaticMethodFunction helpers for the
		// target language.
		String className = StaticMethodFunction.getImplClassName(cxt, CLASS_NAME);
		String separator = StaticMethodFunction.getImplSeparator(cxt);

		String result = className + separator + "concat" + "(";
		boolean first = true;

		// the previous call becomes the first argument of this one
		if (previousResult.length() > 0) {
			result += previousResult;
			first = false;
			length--;
		}
		
		for (int i = startIndex, endIndex = startIndex + length; i < endIndex && i < args.length; i++) {
			ExpressionNode arg = args[i];
			
			Object retType = cxt.getReturnType(args[i]);
			String argStr = arg.generate(cxt);
			// Non-string values are converted explicitly, except in C++ output, where they are
			// passed exactly as generated.
			if (!TypeFunctions.isString(retType) && !cpp) {
				argStr = cxt.generatePrimitiveToString(argStr, retType);
			}
			if (! first)
				result += ", ";
			
			result += argStr;
			first = false;
		}
		//close the function call
		result += ")";
		
		// Because length was decremented for a nested call, later chunks advance by five; the
		// returned index may pass args.length, which is what stops the caller's loop.
		int endIndex = startIndex + length;
		
		// The buffer is replaced with this call so the next chunk can nest it as its first
		// operand.
		previousResult.setLength(0);
		previousResult.append(result);
		
		return endIndex;
	}

}
