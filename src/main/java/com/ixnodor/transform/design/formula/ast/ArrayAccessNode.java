/*
 * Represents an indexed access written as access[index], with two children whose parent is this
 * node. Type checking first treats it as a plain array with an integer index. If that fails, it
 * builds an "At" function call over the same children and uses that node's type instead. Once that
 * fallback exists, generation emits the function call rather than a native array access. Cloning
 * and child substitution rebuild the fallback so it refers to the current children.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

 public class ArrayAccessNode extends ExpressionNode {
	ExpressionNode access;
	ExpressionNode index;
	/**
	 * Stays null until getReturnType takes the "At" fallback; being non-null is what selects the
	 * function path in generate.
	 */
	private FunctionNode atFunctionNode;
	public ArrayAccessNode(ExpressionNode access, ExpressionNode index) {
		this.access = access;
		this.index = index;
		access.setParent(this);
		index.setParent(this);
	}
	
	public Object clone(){
		ArrayAccessNode cloned = (ArrayAccessNode)super.clone();
		cloned.access = (ExpressionNode)access.clone();
		cloned.index = (ExpressionNode) index.clone();
		cloned.access.setParent( cloned );
		cloned.index.setParent( cloned );
		cloned.rebuildAtFunctionNode();
		return cloned;
	}	

	private void rebuildAtFunctionNode(){
		// Only rebuilds a fallback that already exists; a node that type-checked as a plain array
		// keeps null here.
		if( atFunctionNode != null ){
			atFunctionNode = new FunctionNode( "At" , access , index );
			// The children have just been handed to the new FunctionNode, so their parent is
			// pointed back at this node.
			access.setParent( this );
			index.setParent( this );
		}
	}
	
	public void visit(FormulaNodeVisitor visitor) {
		if (visitor.visit(access))
			access.visit(visitor);
		if (visitor.visit(index))
			index.visit(visitor);
	}
	
	public ExpressionNode getAccessExpression(){
		return access;
	}

	public ExpressionNode getIndexExpression(){
		return index;
	}
	public String toString() {
		return access.toString() + "[" + index.toString() + "]";
	}
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException{
		try {
			Object indexType = cxt.getReturnType(index);
			// Example: a[1] passes only if the index type equals the integer type constant; a text
			// index throws and leads to the "At" fallback.
			if( ! FormulaTypeConstants.INT_TYPE.equals( indexType ) ){
					throw new FormulaException( "The index of the array must be an integer");
			}
			Object arrayAccessType = cxt.getReturnType(access);
			Object arrayElmType = cxt.getArrayElementType( arrayAccessType );
			return arrayElmType;
		}catch ( FormulaException e) {
			// Fall back to the "At" function for types that are not plain arrays
			try {
				atFunctionNode  = new FunctionNode( "At" , access , index );
				return cxt.getReturnType( atFunctionNode );
			} catch (FormulaException e1) {
				// If the fallback fails as well, the first error (about the index or the array
				// type) is reported, not the fallback's.
				throw e;
			}	
		}
	}
	
	public String getPreprocessedFormula(FormulaValidationContext cxt)
			throws FormulaException {
		String indexStr  = index.getPreprocessedFormula(cxt);
		String accessStr = access.getPreprocessedFormula(cxt);
		return accessStr + "[" +indexStr +"]";
	}

	public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
		if( access == oldNode ){
			access = (ExpressionNode)newNode;
			access.setParent( this );
			rebuildAtFunctionNode();
			return;
		}
		else if ( index == oldNode ){
			index = (ExpressionNode)newNode;
			index.setParent( this );
			rebuildAtFunctionNode();
			return;
		}
		else {
			super.substituteChild(oldNode , newNode);
		}			
	}	
	
	public String generate(FormulaContext cxt) throws FormulaException {
		try {
			if( atFunctionNode != null ){
				Object type = cxt.getReturnType(atFunctionNode);
				return atFunctionNode.generate(cxt);
			}
			Object indexType = cxt.getReturnType(index);
			Object accessType = cxt.getReturnType(access);
			String codeStr = cxt.generateArrayAccess( access , index );
			return codeStr;		
		}
		catch ( FormulaException e) {
			throw e;
		}
	}

	/**
	 * @see com.ixnodor.transform.design.formula.ast.ExpressionNode#getArguments()
	 */
	public ExpressionNode[] getArguments() {
		return new ExpressionNode[]{ access , index };
	}	
}
