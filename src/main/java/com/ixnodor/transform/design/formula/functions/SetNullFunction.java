/*
 * Formula function SetNull that generates code assigning null to one field. prepareFieldAccessNode
 * picks the target: the single field argument, or the context's default field access when there
 * are no arguments. getReturnType runs that field through the context and reports void, and
 * generate hands the field to the context to produce the assignment.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;

import java.util.Properties;

/**
 * Function that generates code to set the value to null.
 * 
 */
public class SetNullFunction extends AbstractFormulaFunction

{
	public void init(Properties props) throws FormulaException
	{
		// No Oop.
	}

	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args)
	throws FormulaException
	{
		FieldAccessNode fldAccess = prepareFieldAccessNode(cxt, args);
        // The field goes through the context's type lookup, but its type is discarded because
        // SetNull yields void.
        cxt.getReturnType(fldAccess);
        return VOID_TYPE;
	}

	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
	throws FormulaException
	{
		FieldAccessNode fldAccess = prepareFieldAccessNode(cxt, args);
		StringBuffer toRet = new StringBuffer();
		ExpressionNode primary = fldAccess.getPrimaryExpression();
		// A reference with no primary expression is set by name alone. Otherwise the primary
		// expression is passed as well, so the context can build the setter on that object.
		if (primary == null) 
		{
			String setter = cxt.generateVariableSetNull(fldAccess.getName());
			toRet.append(setter);
		} 
		else 
		{
			String setter = cxt.generateVariableSetNull(primary, fldAccess.getName());
			toRet.append(setter);
		}		
		return toRet.toString();
	}

	/**
	 * Accepts exactly one argument that is a field access, or none when the context supplies a
	 * default field access. Any other argument form throws FormulaFunctionException.
	 */
	private static FieldAccessNode prepareFieldAccessNode(FormulaValidationContext cxt, ExpressionNode[] args)
	throws FormulaException
	{
		FieldAccessNode fldAccess = null;
		if (args.length == 1) 
		{
			if (!(args[0] instanceof FieldAccessNode)) 
			{
				throw new FormulaFunctionException("The setNull function can only be used with fields.");
			}
			fldAccess = (FieldAccessNode) args[0];
		} 
		else if (args.length == 0) 
		{
			// With zero arguments the target comes from the context; if the context offers none,
			// the call is rejected with the formatted call text in the message.
			fldAccess = (FieldAccessNode) cxt.getDefaultFieldAccessNode();
			if(fldAccess == null) 
			{
				throw new FormulaFunctionException("The setNull function should have at least one argument " 
						+ "in the context in which it is used." + FunctionNode.toString("SetNull", args));				
			}
		} 
		else 
		{
			throw new FormulaFunctionException("The setNull function should have more than one argument." 
					+ FunctionNode.toString("SetNull", args));
		}
		
		return fldAccess;
	}
}
