/*
 * Formula function QName that takes one field reference and generates code producing that field's
 * qualified name. preprocessArgs splits the reference into a containing expression and a field
 * name, and resolves the container's format. getReturnType uses it only to check the reference and
 * then reports a string. generate uses its result to choose between a plain quoted name and a
 * runtime call on the container object.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;

import java.util.Properties;

public class QNameFunction extends AbstractFormulaFunction

{
	@Override
	public void init(Properties props) throws FormulaException

	{
		// NoOp;
	}

	@Override
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException

	{
		if (args.length != 1)
			throw new FormulaFunctionException("There should exactly one parameter to function QName().");
		if (!(args[0] instanceof FieldAccessNode))
			throw new FormulaFunctionException("The parameter to Val should be a field.");
		Object[] pair = preprocessArgs(args, cxt);
		Object firstValue = pair[0];
		String secondValue = (String) pair[1];
		return FormulaType.STRING_TYPE;
	}

	/**
	 * Returns {container format or null, field name, container expression or null}. The name is
	 * split at its last dot, so "order.customer.id" yields field "id" and a new FieldAccessNode
	 * for "order.customer" over the same primary expression. A name without a dot keeps the
	 * access's own primary expression.
	 */
	private Object[] preprocessArgs(ExpressionNode[] args, FormulaValidationContext cxt) throws FormulaException

	{
		FieldAccessNode access = (FieldAccessNode) args[0];

		// The results of this call and of getVariableInfo below are not kept; the calls only run
		// the context's lookups.
		cxt.getReturnType(access);
		String fieldName = null;
		ExpressionNode primary = null;
		String name = access.getName();
		int lastDot = name.lastIndexOf('.');
		if (lastDot != -1) {
			fieldName = name.substring(lastDot + 1);
			primary = new FieldAccessNode(access.getPrimaryExpression(), name.substring(0, lastDot));
		} else {
			fieldName = name;
			primary = access.getPrimaryExpression();
		}

		Object primaryType = null;
		if (primary != null) {
			primaryType = cxt.getReturnType(primary);
			// A section container is replaced by its section format, so the field is looked up
			// among that format's fields.
			if (primaryType instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) primaryType;
				primaryType = sec.getSectionFormat();
			}
		}

		cxt.getVariableInfo(primaryType, fieldName);

		return new Object[] {primaryType, fieldName, primary };
	}

	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException

	{
		if (args[0] instanceof FieldAccessNode) {
			Object[] pair = preprocessArgs(args, cxt);
			Object returnType = pair[0];
			String fieldName = (String) pair[1];
			ExpressionNode primaryNode = (ExpressionNode) pair[2];
			// With no container, or when the field is not found in a DataFormat container, the
			// output is just the name as a Java string literal, e.g. "id" in quotes.
			if (primaryNode == null) {
				return "\"" + fieldName + "\"";
			} else {
				if (returnType instanceof DataFormat) {
					DataFormat df = (DataFormat) returnType;
					DataField fld = df.getField(fieldName, true);
					if (fld != null) {
						int index = df.getFieldIndex(fld);
						// The field's position in the format is passed to the container's
						// getQualifiedName at runtime, giving code such as the container's
						// generated expression followed by .getQualifiedName(3).
						return primaryNode.generate(cxt) + ".getQualifiedName(" + index + ")";
					}
				}
				return "\"" + fieldName + "\"";
			}
		} else
			throw new FormulaFunctionException("The parameter to Val should be a field.");
	}

}
