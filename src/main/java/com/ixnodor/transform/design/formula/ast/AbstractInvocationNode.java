/*
 * Base for expression nodes that hold an ordered array of argument expressions. Construction,
 * appending, cloning and substitution each point the stored argument's parent at this node.
 * Visiting asks the visitor about each argument in order before descending into it.
 */
package com.ixnodor.transform.design.formula.ast;

public abstract class AbstractInvocationNode extends ExpressionNode {
	protected ExpressionNode[] arguments;
	
	public AbstractInvocationNode( ExpressionNode[] arguments ){
		this.arguments = arguments;
		for ( int i = 0; i < arguments.length ; i++ ) {
			ExpressionNode argument = arguments[i];
			argument.setParent( this );
		}
	}
	
	/**
	 * Copies the whole array into one a slot longer, so an argument added after construction
	 * always lands last.
	 */
	public void addArgument( ExpressionNode closeExpr  ){
		closeExpr.setParent( this );
		ExpressionNode[] nodes = new ExpressionNode[ arguments.length + 1];
		System.arraycopy( arguments , 0 , nodes , 0 , arguments.length );
		nodes[ nodes.length - 1 ] = closeExpr;
		arguments = nodes;
	}
	
	public Object clone(){
		AbstractInvocationNode cloned = ( AbstractInvocationNode) super.clone();
		// The shallow array copy is then overwritten slot by slot with deep clones, so the clone
		// shares no argument node with this one.
		cloned.arguments = arguments.clone();
		for (int i = 0; i < arguments.length ; i++ ) {
			cloned.arguments[ i ] = (ExpressionNode) arguments[ i ].clone();
			cloned.arguments[ i ].setParent( cloned );
		}
		return cloned;
	}
	
	
	public void substituteChild( FormulaNode child , FormulaNode newChild  ){
		for (int i = 0; i < arguments.length ; i++ ) {
			ExpressionNode argument = arguments[i];
			// Matches by identity, not equals; only the first matching slot is replaced, and a
			// node not found here goes to the superclass.
			if( argument == child ){
				arguments[ i ] =(ExpressionNode) newChild;
				arguments[ i ].setParent( this );
				return;
			}
		}
		super.substituteChild( child , newChild );
	}
	
	public ExpressionNode[] getArguments(){
		return arguments;
	}
	
	public ExpressionNode[] getActualArguments(){
		return arguments;
	}
	
	public void setArguments(ExpressionNode[] arguments) {
		this.arguments = arguments;
	}	
	/**
	 * @see com.ixnodor.transform.design.formula.ast.FormulaNode#visit(com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor)
	 */
	public void visit( FormulaNodeVisitor visitor ) {
		for (int i = 0; i < arguments.length; i++) {
			if (visitor.visit(arguments[i]))
				arguments[i].visit(visitor);
		}
	}
	
}
