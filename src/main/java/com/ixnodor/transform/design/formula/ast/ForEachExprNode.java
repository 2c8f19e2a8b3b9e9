/*
 * Represents one header of a foreach loop: a target, which is an expression or a local variable
 * declaration, a collection expression, and an optional boolean where filter. Type checking asks
 * the validation context for an Iteratable over the collection, checks that the next element can
 * be assigned to the target, and requires the filter to be boolean. Generation writes the loop
 * head from that Iteratable, an opening brace, the element assignment and a skip guard for the
 * filter. The matching closing brace is not written here. Cloning copies every child deeply and
 * re-parents the copies.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.functions.SetOperatorFunction;

public class ForEachExprNode extends ExpressionNode implements Cloneable {
	FormulaNode lhsNode; /* This can be variable node or expression node or can be variable declaration statement
								node */
	ExpressionNode collectionExpressionNode;
	/**
	 * Optional filter; null when the header has no where clause, and each use checks for null.
	 */
	ExpressionNode whereExpressionNode;
	
	public ForEachExprNode(FormulaNode lhsNode, ExpressionNode collectionExpressionNode) {
		this.lhsNode = lhsNode;
		this.collectionExpressionNode = collectionExpressionNode;
		initParent();
	}
	public ForEachExprNode(FormulaNode lhsNode, ExpressionNode collectionExpressionNode, ExpressionNode whereExpressionNode) {
		this.lhsNode = lhsNode;
		this.collectionExpressionNode = collectionExpressionNode;
		this.whereExpressionNode = whereExpressionNode;
		initParent();
	}
	/**
	 * Makes this node the parent of each child; it is run again on clones so copied children point
	 * at the copy, not the original.
	 */
	private void initParent(){
		lhsNode.setParent(this);
		collectionExpressionNode.setParent(this);
		if(whereExpressionNode != null) {
			whereExpressionNode.setParent(this);
		}
	}
	public FormulaNode getLhsNode() {
		return lhsNode;
	}
	public ExpressionNode getCollectionExpressionNode() {
		return collectionExpressionNode;
	}
	public ExpressionNode getWhereExpressionNode() {
		return whereExpressionNode;
	}
	/**
	 * super.clone only copies references, so each child is cloned separately before the parent
	 * links are rebuilt.
	 */
	public Object clone() {
		ForEachExprNode cloned = (ForEachExprNode) super.clone();
		cloned.lhsNode = (FormulaNode) lhsNode.clone();
		cloned.collectionExpressionNode = (ExpressionNode) collectionExpressionNode.clone();
		if(whereExpressionNode != null) {
			cloned.whereExpressionNode = (ExpressionNode) whereExpressionNode.clone();
		}
		cloned.initParent();
		return cloned;
	}
	
	/**
	 * Offers the children in the order target, collection, filter, and descends into a child only
	 * when the visitor returns true for it.
	 */
	public void visit(FormulaNodeVisitor visitor) {
		if(visitor.visit(lhsNode)) {
			lhsNode.visit(visitor);
		}
		if(visitor.visit(collectionExpressionNode)) {
			collectionExpressionNode.visit(visitor);
		}
		if(whereExpressionNode != null) { 
			if(visitor.visit(whereExpressionNode)) {
				whereExpressionNode.visit(visitor);
			}
		}
	}
	/**
	 * Fails unless the context can iterate the collection, then type-checks the target assignment
	 * and the filter; the header itself has void type.
	 */
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
		FormulaValidationContext.Iteratable iteratable = cxt.getIteratable(collectionExpressionNode);
		if (iteratable == null) {
			throw new FormulaException("The expression in the foreach statement should be a collection");
		}

		// A temporary Set call pairing the target with the next-element expression is type-checked
		// and then dropped, so assignability is checked by the Set function's own rules.
		if (lhsNode instanceof ExpressionNode) {
			FunctionNode elmAssignNode = new FunctionNode("Set", new ExpressionNode[] {(ExpressionNode) lhsNode,
					iteratable.getNextElementExpressionNode()});
			cxt.getReturnType(elmAssignNode);
		}
		if (lhsNode instanceof StatementNode) {
			// A statement target must be a LocalVariableDeclarationStatementNode, because the cast
			// fails for any other statement type.
			LocalVariableDeclarationStatementNode decl = (LocalVariableDeclarationStatementNode) lhsNode;
			// The next element is set as the initializer only during the check and cleared
			// afterwards, so the tree keeps the declaration as parsed.
			decl.setInitializer(iteratable.getNextElementExpressionNode());
			cxt.getReturnType(decl);
			decl.setInitializer(null);
		}
		if (whereExpressionNode != null) {
			Object whereExprReturnType = cxt.getReturnType(whereExpressionNode);
			if (!whereExprReturnType.equals(FormulaTypeConstants.BOOLEAN_TYPE)) {
				throw new FormulaException(
						"The expression in the where clause of foreach statement should be of type boolean");
			}
		}
		return FormulaTypeConstants.VOID_TYPE;
	}
	public String generate(FormulaContext cxt) throws FormulaException {
		StringBuffer toRet = new StringBuffer();
		// Resolves the collection's type in the generation context before the Iteratable lookup;
		// the returned type itself is not used.
		cxt.getReturnType(collectionExpressionNode);
		FormulaValidationContext.Iteratable iteratable = cxt.getIteratable(collectionExpressionNode);
		if (iteratable == null) {
			throw new FormulaException("The expression in the foreach statement should be a collection");
		}
		String forHead = iteratable.generateLoopCode();
		// Opens a brace that this method never closes; ForEachStatementNode appends one closing
		// brace per header.
		toRet.append(forHead).append(" {").append(cxt.getLineTerminator());
		if (lhsNode instanceof ExpressionNode) {
			ExpressionNode[] arguments = new ExpressionNode[] {(ExpressionNode) lhsNode,
					iteratable.getNextElementExpressionNode()};
			// A fresh SetOperatorFunction with its own invocation info produces the assignment of
			// the current element to the target expression.
			SetOperatorFunction setFunction = new SetOperatorFunction();
			FunctionInvocationInfo functionInvocationInfo = new FunctionInvocationInfo(setFunction);
			setFunction.getFunctionReturnType(cxt, arguments, functionInvocationInfo); // Resolves the invocation
																						// info before generating
			String assignCode = setFunction.generate(cxt, arguments, functionInvocationInfo);
			toRet.append(assignCode).append(cxt.getStatementLineTerminator(assignCode));
		}
		if (lhsNode instanceof StatementNode) {
			LocalVariableDeclarationStatementNode decl = (LocalVariableDeclarationStatementNode) lhsNode;
			decl.setInitializer(iteratable.getNextElementExpressionNode());
			cxt.getReturnType(decl);
			String assignCode = decl.generateStatement(cxt);
			toRet.append(assignCode).append(cxt.getStatementLineTerminator(assignCode));
			// Clears the initializer that was set for generation, as getReturnType does.
			decl.setInitializer(null);
		}
		if (whereExpressionNode != null) {
			String whereCode = whereExpressionNode.generate(cxt);
			// The filter becomes a guard at the top of the iteration: generated filter text c
			// yields "if( !c) continue;", so elements that fail it skip the body.
			toRet.append("if( !").append(whereCode).append(") continue;").append(cxt.getLineTerminator());
		}
		return toRet.toString();
	}
	/**
	 * Validates the whole header first, then prints "target in collection", adding " where filter"
	 * when present.
	 */
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		String lhsStr = lhsNode.getPreprocessedFormula(cxt);
		// A declaration target prints as a full statement. The trailing line terminator is removed
		// first, then the statement terminator, so both are stripped before " in " is appended.
		lhsStr = ForStatementNode.removeLineTerminator(lhsStr, cxt);
		lhsStr = ForStatementNode.removeStatementTerminator(lhsStr, cxt);
		toRet.append(lhsStr);
		toRet.append(" in ");
		toRet.append(collectionExpressionNode.getPreprocessedFormula(cxt));
		if (whereExpressionNode != null) {
			toRet.append(" where ");
			toRet.append(whereExpressionNode.getPreprocessedFormula(cxt));
		}
		return toRet.toString();
	}
	
	/**
	 * Matches children by identity, and the first match wins. A collection or filter replacement
	 * must be an ExpressionNode. When no child matches, the call goes to the superclass.
	 */
	public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
		if (lhsNode == oldNode) {
			lhsNode = newNode;
			lhsNode.setParent(this);
			return;
		}
		if (collectionExpressionNode == oldNode) {
			collectionExpressionNode = (ExpressionNode) newNode;
			collectionExpressionNode.setParent(this);
			return;
		}
		if (whereExpressionNode == oldNode) {
			whereExpressionNode = (ExpressionNode) newNode;
			whereExpressionNode.setParent(this);
			return;
		}
		super.substituteChild(oldNode, newNode);
	}
}
