/*
 * Wraps a closure block so it can stand as an expression argument, copying the block's source
 * range at construction. Its type value pairs the block with the asking validation context, so
 * each type query yields a new object tied to that context. Text forms delegate to the block.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class ClosureExpressionNode extends ExpressionNode {
	ClosureBlock closureBlock;
	
	public ClosureExpressionNode( ClosureBlock closureBlock ){
		this.closureBlock = closureBlock;
		setStartLocation( closureBlock.getStartLocation());
		setEndLocation( closureBlock.getEndLocation() );
	}
	
	/**
	 * @return Returns the closureBlock.
	 */
	public ClosureBlock getClosureBlock() {
		return closureBlock;
	}

	/**
	 * @see com.ixnodor.transform.design.formula.ast.FormulaNode#visit(com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor)
	 */
	public void visit( FormulaNodeVisitor visitor ) {
		
	}

	public Object getReturnType( FormulaValidationContext cxt ) throws FormulaException{
		// A new holder is made per call, so two type queries never return the same object.
		return new ClosureBlockWithContext( closureBlock , cxt );
	}

	/**
	 * @see com.ixnodor.transform.design.formula.ast.ExpressionNode#generate()
	 */
	public String generate(FormulaContext cxt) throws FormulaException {
		return "Closure expr";
	}
	
	public String getPreprocessedFormula(FormulaValidationContext cxt)
			throws FormulaException {
		return closureBlock.getPreprocessedFormula(cxt);
	}	
	
	public String toString( ) {
		return closureBlock.toString();
	}
	
	
}
