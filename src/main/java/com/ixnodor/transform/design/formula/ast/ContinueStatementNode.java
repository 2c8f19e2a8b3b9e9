/*
 * Represents a continue statement, optionally labelled, in a formula syntax tree. Validation
 * passes the jump-target check to BreakStatementNode.checkJumpToLocation and yields the void type.
 * getPreprocessedFormula runs that validation through the context first, then rebuilds the formula
 * text. generateStatement emits target-language code.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class ContinueStatementNode extends StatementNode
{
	/**
	 * Null for an unlabelled continue, in which case both output methods emit the bare keyword.
	 */
	String label;

    public ContinueStatementNode(String label)
	{
    	super();
		this.label = label;
	}

	@Override
	public Object clone() {
		// The superclass copy is enough because the only field is an immutable String, so no child
		// nodes need re-parenting.
		ContinueStatementNode cloned = (ContinueStatementNode) super.clone();

		return cloned;
	}

	public ContinueStatementNode()
	{
		super(); 
	}
    public void visit(FormulaNodeVisitor visitor)
    {
    	
    }
    
	public String getLabel()
	{
		return label;
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		BreakStatementNode.checkJumpToLocation(this,"continue",getLabel(), cxt);
		return FormulaTypeConstants.VOID_TYPE;
	}

	public String generateStatement(FormulaContext cxt) throws FormulaException
	{
		StringBuffer toRet = new StringBuffer();
		toRet.append("continue");
		// The label carries the context's unique identifier, as where the label is generated.
		if (getLabel() != null && cxt.getLanguageName().equals("java"))
			toRet.append(" "+getLabel()+cxt.getUniqueContextIdentifier());
		toRet.append(cxt.getStatementTerminator()).append(cxt.getLineTerminator());
		return toRet.toString();
	}

	@Override
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append("continue");

		// The label is written as given, without the context identifier that generated Java code
		// appends.
		if (getLabel() != null)
			toRet.append(" "+getLabel());
			
		toRet.append(";");
		return toRet.toString();
	}
}
