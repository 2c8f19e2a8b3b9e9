/*
 * Base for expression nodes, supplying defaults that subclasses override: no arguments, no literal
 * form, and a return value that may not be ignored.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public abstract class ExpressionNode extends FormulaNode
{
	public ExpressionNode()
	{
	}
	
	public StatementNode getStatementNode()
	{
		// Walks up the parent chain to the nearest enclosing statement, returning null if the
		// expression has no statement ancestor.
		FormulaNode nd = this.getParent();
		while(nd != null)
		{
			if(nd instanceof StatementNode)
				return (StatementNode)nd;
			else
				nd = nd.getParent();
		}
		return null;
	}
	
	public ExpressionNode[] getArguments()
	{
		return new ExpressionNode[]{};
	}
	
	public boolean canCovertToLiteral()
	{
		return false;
	}
	
	public Object getLiteralValue(FormulaValidationContext cxt) throws FormulaException 
	{
		throw new FormulaException("Cannot convert to literal");
	}
	
	public boolean canIgnoreReturnValue()
	{
		return false;
	}
}
