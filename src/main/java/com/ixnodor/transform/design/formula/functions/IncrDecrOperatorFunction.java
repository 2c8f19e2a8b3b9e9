/*
 * Generates a prefix increment or decrement of a local int variable. The operator text comes from
 * the "operator" configuration property, so init must run before generate. Validation requires
 * exactly one argument, which must be a field access of int type that refers to a local variable,
 * and reports a void result. generate then prefixes the operator to the variable's code; for
 * example, operator "++" and variable i give "++i".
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
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;

import java.util.Properties;

public class IncrDecrOperatorFunction extends AbstractFormulaFunction {

	/**
	 * This is null until init sets it, and init throws rather than leave it null.
	 */
	String operator;

	@Override
	public void init(Properties props) throws FormulaException {
		operator = props.getProperty("operator");
		if (operator == null) {
			throw new FormulaFunctionException(
					"The property operator required for IncrDecrOperatorFunction is missing in the config");
		}
	}

	@Override
	public Object getReturnType(FormulaValidationContext cxt,
			ExpressionNode[] args) throws FormulaException {
		Object retType;
		if (args.length != 1) {
			throw new FormulaFunctionException(
					"Increment/decrement operator apply on single argument");
		}
		// Only field access nodes pass this check, so array elements and other expressions are
		// rejected.
		if (!(args[0] instanceof FieldAccessNode)) {
			throw new FormulaFunctionException(
					"Increment/decrement operator can be used only with variables");
		}
		FieldAccessNode fldAccess = (FieldAccessNode) args[0];

		Object returnType = cxt.getReturnType(fldAccess);
		// The check compares references, so only the INT_TYPE constant itself passes; any other
		// object representing int would fail.
		if (returnType != FormulaTypeConstants.INT_TYPE) {
			throw new FormulaFunctionException(
					"Increment/decrement operator can be used only int type variables");
		}
		if (!fldAccess.isLocalVariable()) {
			throw new FormulaFunctionException(
					"Increment/decrement operator can be used only local variables");

		}

		// Because the result is void, the operator can serve as the second argument of a
		// two-argument If.
		retType = FormulaTypeConstants.VOID_TYPE;

		return retType;
	}

	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args,
			FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException {
		FieldAccessNode fldAccess = (FieldAccessNode) args[0];
		Object fldType = cxt.getReturnType(fldAccess);
		StringBuffer toRet = new StringBuffer();
		// No spacing is added between the operator and the variable, which produces prefix form.
		toRet.append(operator).append(fldAccess.generate(cxt));

		return toRet.toString();
	}

}
