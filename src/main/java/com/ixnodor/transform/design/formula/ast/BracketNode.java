/*
 * Wraps one parenthesised expression and is transparent for typing, generation and preprocessing,
 * which all delegate to the inner node; only toString keeps the parentheses.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

/** BracketNode represents a node in the TPlus formula abstract syntax tree.  This node
 * represents an expression surrounded by brackets
 *
 * @see FormulaNodeVisitor */
public class BracketNode extends ExpressionNode {
	ExpressionNode node;
	
	public BracketNode(ExpressionNode node) {
		this.node = node;
		node.setParent( this );
	}		
	
	public Object clone(){
		BracketNode cloned = (BracketNode) super.clone();
		cloned.node = (ExpressionNode)node.clone();
		cloned.node.setParent( cloned );
		return cloned;
	}

	public ExpressionNode getNode() {
		return node;
	}
	
	public String toString() {
		return "(" + node.toString() + ")";
	}
	
	public void visit(FormulaNodeVisitor visitor) {
		// The inner node is visited directly, without first asking the visitor whether to descend.
		node.visit( visitor );
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException{
		return cxt.getReturnType(node);
	}

	public String generate(FormulaContext cxt) throws FormulaException {
		return node.generate(cxt);
	}

	public String getPreprocessedFormula( FormulaValidationContext cxt) throws FormulaException {
		// The parentheses are dropped here, so (a + b) preprocesses to the inner text alone.
		return node.getPreprocessedFormula( cxt );
	}
	
	public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
		// Identity match; the replacement is reparented here, and anything else goes to the
		// superclass.
		if( node == oldNode ){
			node = (ExpressionNode) newNode;
			node.setParent( this );
			return;
		}
		else{
			super.substituteChild( oldNode , newNode );
		}		
	}	
	
	
}
