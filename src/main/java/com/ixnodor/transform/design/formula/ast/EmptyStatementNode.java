/*
 * Represents the bare ';' statement. It has no children to visit, validates to the void type
 * without consulting the context, and emits the same ';' both as generated code and as
 * preprocessed formula.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class EmptyStatementNode extends StatementNode
{
	public void visit(FormulaNodeVisitor visitor)
	{
	}
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		return FormulaType.VOID_TYPE;
	}

	public String generateStatement(FormulaContext cxt) throws FormulaException
	{
		return ";";
	}

	@Override
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		return ";";
	}
}
