/*
 * Calls a static method with the runtime TransformContext inserted as a hidden first argument.
 * Both validation and generation prepend a precomputed node of type TransformContext whose access
 * text comes from getContextAccessName. The superclass then resolves and emits the call on the
 * widened argument list. During validation, arguments whose first element is already precomputed
 * are passed through unchanged.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.PrecomputedExpressionNode;
import com.ixnodor.transform.runtime.TransformContext;

public class TransformContextFunction extends StaticMethodFunction {

	public static final String CONTEXT_NAME_PROPERTY = "contextName";
	public TransformContextFunction() {
		super();
	}

	/**
	 * @see com.ixnodor.transform.design.formula.functions.StaticMethodFunction#getFunctionReturnType(com.ixnodor.transform.design.formula.FormulaValidationContext, com.ixnodor.transform.design.formula.ast.ExpressionNode[], com.ixnodor.transform.design.formula.FunctionInvocationInfo)
	 */
	public void getFunctionReturnType( FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo ) throws FormulaException {
		if( !isContextAvailable(cxt) ) {
			throw new FormulaException( "Attempt to use transform context formula function in a context where it is not available" );
		}
		// This check keeps an argument list that already begins with a precomputed node from
		// receiving a second context argument.
		if( (args.length > 0) && (args[0] instanceof PrecomputedExpressionNode) ) {
			super.getFunctionReturnType(cxt, args,functionInvocationInfo);
		} else {
			super.getFunctionReturnType(cxt, prepareModifiedArgs(args, cxt),functionInvocationInfo);
		}
	}

	private static boolean isContextAvailable( FormulaValidationContext cxt ) {
		return true;
	}
	/**
	 * @see com.ixnodor.transform.design.formula.functions.StaticMethodFunction#generate(com.ixnodor.transform.design.formula.FormulaContext, com.ixnodor.transform.design.formula.ast.ExpressionNode[], com.ixnodor.transform.design.formula.FunctionInvocationInfo)
	 */
	public String generate( FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo ) throws FormulaException {
		return super.generate(cxt, prepareModifiedArgs(args, cxt),functionInvocationInfo);
	}

	// Prepends the transform context access expression as the first argument.
	static ExpressionNode[] prepareModifiedArgs( ExpressionNode[] args, FormulaValidationContext cxt ) throws FormulaException {
		// A new array one slot longer is built and the originals are copied from index 1, so [a,
		// b] becomes [context, a, b] and the caller's array is left untouched.
		ExpressionNode[] modifiedArgs = new ExpressionNode[args.length + 1];
		System.arraycopy( args, 0, modifiedArgs, 1, args.length );
		// Overloads are resolved by static type, so a FormulaContext is cast to reach the
		// FormulaContext version when generate passes one.
		String contextName = (cxt instanceof FormulaContext) ? getContextAccessName((FormulaContext) cxt) : getContextAccessName(cxt);
		modifiedArgs[0] = new PrecomputedExpressionNode(
				TransformContext.class, 
				contextName, 
				"cxt" );

		return modifiedArgs;
	}

	/**
	 * Reads the "contextName" property and falls back to "getTransformContext()" when it is
	 * absent.
	 */
	public static String getContextAccessName( FormulaContext cxt ) throws FormulaException {
		String contextName = cxt.getPropertyOrNull("contextName");
		if (contextName == null)
			contextName = "getTransformContext()";
		return contextName;
	}

	/**
	 * The validation-context version never consults properties and always returns the default
	 * access text.
	 */
	public static String getContextAccessName( FormulaValidationContext cxt ) throws FormulaException {
		return "getTransformContext()";
	}
}
