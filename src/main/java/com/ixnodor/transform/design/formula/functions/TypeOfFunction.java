package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

/**
 * Represents the "typeof" formula function. It resolves to the type of
 * its first argument.
 */
public class TypeOfFunction extends AbstractFormulaFunction {
	/**
	 * Called to initialize the function instance.
	 * @param props
	 * 	properties defined in the formula library descriptor.
	 * @throws FormulaException
	 * 	throws this exception in case of any failure in the initialization.
	 */
	public void init(Properties props) throws FormulaException {
	}

	/**
	 * Called to determine the return type of the function.
	 * @param cxt
	 * 	formula context holds the meta-data information for all the data fields.
	 * @param args
	 * 	array of function argument nodes.
	 * @return
	 * 	a {@link FormulaTypeType} wrapping the return type of the first argument.
	 * @throws FormulaException thrown in case of any validation error.
	 */
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		// Only the first argument is read. An empty argument array throws
		// ArrayIndexOutOfBoundsException. The type is wrapped, so the result is a type-of-type,
		// not the argument's own type.
		Object returnType = args[0].getReturnType(cxt);
		return new FormulaTypeType(returnType);
	}

	/**
	 * Code generation is not supported for this function.
	 * @param cxt
	 * 	formula context.
	 * @param args
	 * 	array of argument nodes.
	 * @param functionInvocationInfo
	 * 	invocation details of the function.
	 * @throws FormulaException
	 * 	always thrown.
	 */
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		// typeof only has meaning while a formula is validated. Any path that reaches code
		// generation fails here.
		throw new FormulaException("unexpected usage context for typeof");
	}
}
