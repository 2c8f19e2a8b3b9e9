/*
 * Implements the Implies function as material implication over two boolean arguments. Validation
 * checks the count and both types and returns boolean. Code generation rewrites "a implies b" as
 * "(!(a) || (b))", which is false only when a is true and b is false.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public class ImpliesOperatorFunction extends AbstractFormulaFunction {

	protected static Log log = LogFactory
			.getLog(ImpliesOperatorFunction.class);

	@Override
	public void init(Properties props) throws FormulaException {

	}

	@Override
	public Object getReturnType(FormulaValidationContext cxt,
			ExpressionNode[] args) throws FormulaException {
		Object retType;
		// Exactly two arguments are required; the count is checked before either type is looked
		// up.
		if (args.length != 2) {
			throw new FormulaFunctionException(
					"The 'Implies' function should have two");
		}
		if (!cxt.getReturnType(args[0]).equals(BOOLEAN_TYPE)) {
			throw new FormulaFunctionException(
					"The first expression in the implies function should be of type boolean");
		}

		if (!cxt.getReturnType(args[1]).equals(BOOLEAN_TYPE)) {
			throw new FormulaFunctionException(
					"The second expression in the implies function should be of type boolean");
		}

		// The return type is fixed to boolean once both operands have passed the checks.
		retType = FormulaTypeConstants.BOOLEAN_TYPE;

		return retType;
	}

	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args,
			FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException {
		StringBuffer toRet = new StringBuffer();

		Object arg1Type = cxt.getReturnType(args[0]);
		Object arg2Type = cxt.getReturnType(args[1]);

		toRet.append("(");
		// The negated operand is wrapped in its own parentheses so that ! applies to the whole
		// generated expression rather than to its first token.
		toRet.append("!(").append(args[0].generate(cxt)).append(")");
		toRet.append(" || ");
		toRet.append("(").append(args[1].generate(cxt)).append(")");
		toRet.append(")");

		return toRet.toString();
	}

}
