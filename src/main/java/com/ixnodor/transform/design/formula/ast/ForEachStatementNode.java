/*
 * Represents a foreach statement with one or more ForEachExprNode headers and a single body. Each
 * header opens its own loop, in list order, and the body sits inside the last one. Validation and
 * generation wrap all headers and the body in one context scope, so names declared by headers are
 * visible to the body and dropped afterwards. Generated code is the headers' text in sequence,
 * then the body, then one closing brace per header.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class ForEachStatementNode extends StatementNode implements GroupStatementNode {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");
	
	/**
	 * Raw list of ForEachExprNode headers in source order; the first entry becomes the outermost
	 * loop.
	 */
	List forEachExprNodes = new ArrayList();
	StatementNode forBody;
	
	public ForEachStatementNode(ForEachExprNode foreachExprNode, StatementNode forBody) {
		this.forEachExprNodes.add(foreachExprNode);
		this.forBody = forBody;
		initParent();
	}
	/**
	 * Takes every node of the list node; initParent casts each one, so all of them must be
	 * ForEachExprNode.
	 */
	public ForEachStatementNode(ExpressionNodeListNode foreachExprNodes, StatementNode forBody) {
		this.forEachExprNodes.addAll(foreachExprNodes.getNodes());
		this.forBody = forBody;
		initParent();
	}
	private void initParent() {
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			forEachExprNode.setParent(this);
		}
		forBody.setParent(this);
	}

	/**
	 * Gives the clone its own list and clones every header and the body, so the copy shares no
	 * children with the original.
	 */
	public Object clone() {
		ForEachStatementNode cloned = (ForEachStatementNode) super.clone();
		cloned.forEachExprNodes = new ArrayList(); 
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			cloned.forEachExprNodes.add(forEachExprNode.clone());
		}
		cloned.forBody = (StatementNode) forBody.clone();
		cloned.initParent();
		return cloned;
	}
	
	public StatementNode getForBody() {
		return forBody;
	}
	
	/**
	 * Headers are offered in list order, then the body.
	 */
	public void visit(FormulaNodeVisitor visitor) {
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			if (visitor.visit(forEachExprNode)) {
				forEachExprNode.visit(visitor);					
			}
		}
		if(forBody != null) {
			if (visitor.visit(forBody)) {
				forBody.visit(visitor);
			}
		}
	}	
	
	/**
	 * The body is the only group.
	 */
	public StatementNode[] getGroups() {
		return new StatementNode[] {forBody};
	}
	/**
	 * The finally block closes the scope even when a header or the body fails validation, keeping
	 * the context's scopes balanced.
	 */
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
		cxt.createScope();
		try {
			for (int i = 0; i < this.forEachExprNodes.size(); i++) {
				ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
				forEachExprNode.getReturnType(cxt);					
			}
			cxt.getReturnType(forBody);
		}
		finally {
			cxt.endScope();
		}
		return FormulaTypeConstants.VOID_TYPE;
	}
	/**
	 * Each header's code ends inside an open brace, so concatenating them nests the loops.
	 */
	public String generateStatement(FormulaContext cxt) throws FormulaException {
		cxt.createScope();

		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			toRet.append(forEachExprNode.generate(cxt));					
		}
		String bodyCode = this.forBody.generate(cxt);
		// Closed before the terminator and braces are appended, which need no context scope.
		cxt.endScope();
		toRet.append(bodyCode).append(cxt.getStatementTerminator(bodyCode));
		// For example, two headers give two "}" lines, matching the two " {" opened by
		// ForEachExprNode.generate.
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			toRet.append("}").append(cxt.getLineTerminator());				
		}
		return toRet.toString();
	}
	/**
	 * Validates first, then prints "foreach(h1, h2) {", the body and a closing brace, with ", "
	 * between headers.
	 */
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append("foreach(");
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			if(i > 0) {
				toRet.append(", ");
			}
			toRet.append(forEachExprNode.getPreprocessedFormula(cxt));					
		}
		toRet.append(") {").append(cxt.getLineTerminator());
		toRet.append(forBody.getPreprocessedFormula(cxt));
		toRet.append("}").append(cxt.getLineTerminator());
		return toRet.toString();
	}
	
	/**
	 * A replacement for a header must be a ForEachExprNode; the cast fails for any other type.
	 */
	public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
		for (int i = 0; i < this.forEachExprNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) this.forEachExprNodes.get(i);
			if(forEachExprNode == oldNode) {
				this.forEachExprNodes.set(i, newNode);
				((ForEachExprNode) newNode).setParent(this);
				return;
			}
		}
		if (forBody == oldNode) {
			forBody = (StatementNode) newNode;
			forBody.setParent(this);
			return;
		}
		else {
			super.substituteChild(oldNode, newNode);
			return;
		}
	}
	/**
	 * Returns the internal list itself, so changes to it change this node.
	 */
	public List getForEachExpressionNodes() {
		return this.forEachExprNodes;
	}
}
