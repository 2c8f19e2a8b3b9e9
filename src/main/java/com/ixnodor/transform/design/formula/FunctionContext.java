/*
 * Contract for resolving a formula function call: one method finds the call's return type during
 * validation, and the other generates the call's code.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;

public interface FunctionContext
{
	String generateFunctionCode(FormulaContext cxt, FunctionNode functionNode, String name,
			ExpressionNode[] args) throws FormulaException;

	Object getFunctionReturnType(FormulaValidationContext cxt, FunctionNode functionNode, String name, ExpressionNode[] args)
		throws FormulaException;
}
