/*
 * Implements an arithmetic-style operator over numeric arguments, configured through the operator,
 * typecheck and args properties. Validation records either a result type or an error message on
 * the invocation info instead of throwing. When an enclosing primitive numeric type exists, the
 * generator writes the operands infix inside parentheses, each with an implicit cast. Otherwise
 * each argument is wrapped in a conversion to the enclosing numeric type, a new call to the same
 * configured function is built from them, and that call is generated instead. The static promote
 * and createFunction helpers build these rewritten nodes and validate them so they carry types
 * before generation.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunction;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;

import java.util.Properties;

public class BinaryOperatorFunction extends AbstractFormulaFunction {
	String operator;
	String typecheck;
	/**
	 * Expected argument count; -1 is the default and also results from a missing or unparsable
	 * args property, and it disables the count check.
	 */
	int nparams = -1; 
	
	public void init(Properties props) throws FormulaException {
		operator = props.getProperty("operator");
		if (operator == null)
			throw new FormulaFunctionException("The property operator required for BinaryOperatorFunction is missing in the config");
		typecheck = props.getProperty("typecheck");
		String params = props.getProperty("args");
		// A non-numeric args value such as "two" is ignored, which leaves the count check off.
		if (params != null) {
			try {
				nparams = Integer.parseInt(params);
			}
			catch(NumberFormatException ex) {}
		}
	}

	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		return getReturnTypeHelper(cxt, args);
	}

		
	/**
	 * Checks run in this order: argument count, then numeric arguments, then type resolution, and
	 * the first failure becomes the error. Both the type and the error are written at the end, so
	 * a failed check leaves the return type null. For example, three arguments with nparams 2 give
	 * "Expected 2 found 3".
	 */
	public void getFunctionReturnType(FormulaValidationContext cxt,  
			ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		String e = null;
		FormulaType rt = null;
		if (nparams != -1 && nparams != args.length) {
			e = "Incorrect number of arguments for binary operator '" 
				+ operator + "'"
				+ ". Expected " + nparams + " found " + args.length;
		}
		else if (! TypeFunctions.isPrimitiveNumericType(cxt, args)) {
			e = "Not all argument are not a numeric";
		}
		else {
			rt = TypeFunctions.getEnclosingPrimitiveNumericType(cxt, args);
			// When there is no primitive enclosing type and the types differ, a wider numeric type
			// is tried and the rewritten call's type is used. When the types are the same, rt
			// stays null and the incompatibility error is set.
			if (rt == null) {
				if (! TypeFunctions.isSameType(cxt, args)) {
					rt = TypeFunctions.getEnclosingNumericType(cxt, args);
					if (rt != null) {
						ExpressionNode promotedFunctionNode = promote(this, cxt, args, rt);
						rt = (FormulaType) cxt.getReturnType(promotedFunctionNode);						
					}
				}
				else {
					//arguments are same type
				}
			}
			if (rt == null) {
				e = "Type incompatibility for binary operator '" 
					+ operator + "'"
					+ ". Types of both the expressions must be numeric";
			} 
		}
		functionInvocationInfo.setReturnType(rt);
		functionInvocationInfo.setError(e);
	}

	
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
	{
		// The operator is placed between every pair of operands, so operands x, y and z with "+"
		// produce "(x + y + z)".
		FormulaType enclosingType = TypeFunctions.getEnclosingPrimitiveNumericType(cxt, args);
		if (enclosingType != null) {
			StringBuffer toRet = new StringBuffer();
			toRet.append("(");
			for (int i = 0; i < args.length; i++) {
				if (i == 0) {}
				else {
					toRet.append(" ").append(operator).append(" ");
				}
				String expr = cxt.applyImplicitCast(enclosingType, args[i]);
				toRet.append(expr);
			}
			toRet.append(")");
			return toRet.toString();
		}
		else {
			// This is the fallback of rewriting through conversion calls; if neither enclosing
			// type is found, null is returned.
			enclosingType = TypeFunctions.getEnclosingNumericType(cxt, args);
			if (enclosingType != null) {
				ExpressionNode promotedFunctionNode = promote(this, cxt, args, enclosingType);
				enclosingType = (FormulaType) cxt.getReturnType(promotedFunctionNode);	
				return promotedFunctionNode.generate(cxt);
			}
		}
		return null;
	}

	/**
	 * Rebuilds the call with each argument converted to the enclosing type and validates the new
	 * node so the context knows its return type.
	 */
	static ExpressionNode promote(FormulaFunction thisFunction, FormulaValidationContext cxt, ExpressionNode[] args,
								  FormulaType enclosingType)
		throws FormulaException 
	{
		ExpressionNode newArgs[] = new ExpressionNode[args.length];
		for (int i = 0; i < args.length; i++) {
			ExpressionNode arg = args[i];
			ExpressionNode newArg = promote(cxt, arg, enclosingType);
			newArgs[i] = newArg;
		}
		FunctionNode functionNode = createFunction(thisFunction, cxt, newArgs);
		return functionNode;		
	}

	static ExpressionNode promote(FormulaValidationContext cxt, ExpressionNode arg, FormulaType enclosingType)
		throws FormulaException 
	{
		Object exprType = cxt.getReturnType(arg);
		// Identity comparison on type objects: an argument already of the enclosing type is reused
		// unchanged.
		if (exprType == enclosingType)
			return arg;
		String name = "to" + enclosingType.getName();
		FunctionNode functionNode = new FunctionNode(name, new ExpressionNode[] { arg } );
		cxt.getReturnType(functionNode);
		return functionNode;		
	}

	static FunctionNode createFunction(FormulaFunction thisFunction, FormulaValidationContext cxt, ExpressionNode[] newArgs)
		throws FormulaException 
	{
		// Reuses the calling function's configured name, so the rewritten node calls the same
		// operator function by name.
		String funcName = thisFunction.getFunctionConfig().getName();
		FunctionNode functionNode = new FunctionNode(funcName, newArgs);
		cxt.getReturnType(functionNode);
		return functionNode;		
	}
}
