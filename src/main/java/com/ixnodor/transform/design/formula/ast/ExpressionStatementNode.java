/*
 * Wraps a single expression so it can stand as a statement. Its type is the expression's own type.
 * It emits the expression's code followed by the context's statement and line terminators, unless
 * asked for bare expression form. The node keeps itself as the expression's parent through
 * construction, cloning and substitution, so parent-walking lookups such as
 * ExpressionNode.getStatementNode find it.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class ExpressionStatementNode extends StatementNode
{
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");

	public ExpressionStatementNode(ExpressionNode expression) 
	{
		super();
		this.expression = expression;
		// The expression must be non-null, because setParent is called on it directly.
		expression.setParent(this);
	}


	public Object clone() {
		ExpressionStatementNode cloned = (ExpressionStatementNode) super.clone();

		// Deep-copies the expression and points the copy back at the cloned node, so the two trees
		// share no child.
		cloned.expression = (ExpressionNode) expression.clone();
		cloned.expression.setParent(cloned);

		return cloned;
	}

	public ExpressionNode getExpressionNode() 
	{
		return expression;
	}

	public void visit(FormulaNodeVisitor visitor)
	{
		if(expression!=null && visitor.visit(expression))
			expression.visit(visitor);
	}
		
	public String toString()
	{
		return expression.toString();
	}
	
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		return cxt.getReturnType(expression);
	}

	public String generateStatement(FormulaContext cxt) throws FormulaException 
	{
		return generateStatement(cxt, false);
	}

	public String generateStatement(FormulaContext cxt, boolean asExpression) throws FormulaException 
	{
		StringBuffer toRet=new StringBuffer();
		String exprCode = expression.generate(cxt);
		toRet.append(exprCode);
		// When asExpression is true the terminators are left off, letting callers embed the code
		// in a larger expression.
		if (!asExpression) {
			toRet.append(cxt.getStatementTerminator(exprCode)).append(cxt.getLineTerminator());
		}
		return toRet.toString();
	}

	static String getStatementTerminator(String exprCode, boolean asExpression, FormulaContext cxt) 
	{
		if (asExpression) {
			return exprCode;
		}
		return exprCode+cxt.getStatementTerminator(exprCode)+cxt.getLineTerminator();
	}

	@Override
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		// Validation runs first so a type error is raised before any text is built; the
		// preprocessed form always ends in ';' whatever the target language.
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append(expression.getPreprocessedFormula(cxt));
		toRet.append(";").append(cxt.getLineTerminator());
		return toRet.toString();
	}

	public void substituteChild(FormulaNode oldNode, FormulaNode newNode)
	{
		if(expression ==  oldNode)
		{
			expression = (ExpressionNode) newNode;
			expression.setParent(this);
		}
		else
		{
			super.substituteChild(oldNode,newNode);
		}
	}
	
	ExpressionNode expression;

}
