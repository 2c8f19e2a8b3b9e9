/*
 * Represents a do-while loop in a formula tree, using the condition and body held by
 * LoopStatementNode. getReturnType opens its own scope, checks that a condition, if present, is
 * boolean, and validates the body. generateStatement and getPreprocessedFormula both emit the body
 * before the condition, matching do-while order. getPreprocessedFormula asks the context to
 * validate first, so a type error surfaces before any text is built.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class DoWhileStatementNode extends LoopStatementNode
{
	public DoWhileStatementNode(ExpressionNode condition, StatementNode body)
	{
		super(condition, body);
		this.initParent();
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
	    cxt.createScope();
		try 
		{
			if (condition != null)
			{
				if (! cxt.getReturnType(condition).equals(FormulaTypeConstants.BOOLEAN_TYPE))
				{
					throw new FormulaException("The expression in the do while statement should be of type boolean");
				}
			}
			cxt.getReturnType(body);
		}
		finally 
		{
		    // This is in a finally block so the scope opened above is closed even when a type
		    // check throws.
		    cxt.endScope();
        }
		return FormulaTypeConstants.VOID_TYPE;
	}

	public String generateStatement(FormulaContext cxt) throws FormulaException
	{
		cxt.createScope();
		StringBuffer toRet=new StringBuffer();
		
		toRet.append("do {").append(cxt.getLineTerminator());

		String bodyCode = body.generate(cxt);
		toRet.append(bodyCode).append(cxt.getStatementTerminator(bodyCode));
		toRet.append("}");

		toRet.append("while("); 
		// A missing condition becomes true, so the emitted loop repeats until a break or return
		// leaves it.
		if (condition != null)
		{
			toRet.append(condition.generate(cxt));
		}
		else
		{
			toRet.append("true");
		}
		
		toRet.append(")").append(cxt.getStatementLineTerminator("toret"));
		
		cxt.endScope();
        return toRet.toString();
	}

	@Override
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append("do {").append(cxt.getLineTerminator());
		toRet.append(body.getPreprocessedFormula(cxt));
		toRet.append("}").append(cxt.getLineTerminator());

		toRet.append("while(");
		// Unlike generateStatement, this supplies no true, so a missing condition leaves the
		// parentheses empty.
		if (condition != null) {
			toRet.append(condition.getPreprocessedFormula(cxt));
		}

		toRet.append(")").append(cxt.getStatementLineTerminator("a"));
		return toRet.toString();
	}
}
