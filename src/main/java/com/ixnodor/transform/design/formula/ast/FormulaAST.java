/*
 * Root of a parsed formula: a main statement list plus zero or more named functions. Type
 * checking, code generation and finishing cover only the statement list, while visiting and
 * preprocessing also cover each function. Location queries walk only the statement list with a
 * visitor that keeps the innermost node whose span covers the requested range. That visitor also
 * looks inside the inner node lists of template strings.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.util.Location;

import java.util.Collections;
import java.util.List;

public class FormulaAST extends FormulaNode implements CodeAST {

	private StatementListNode statementListNode;
	/**
	 * Defaults to the immutable shared empty list when the one-argument constructor is used.
	 */
	List methods = Collections.EMPTY_LIST;
	private CommentManager commentManager;
	
	public FormulaAST(StatementListNode statementListNode) {
		this.statementListNode = statementListNode;
	}
	
	/**
	 * Each element of otherMethods must be a Function; the statement list and every function get
	 * this root as their parent.
	 */
	public FormulaAST(StatementListNode statementListNode, List otherMethods) {
		this.statementListNode = statementListNode;
		this.methods = otherMethods;
		this.statementListNode.setParent(this);
		for (int i = 0; i < otherMethods.size(); i++) {
			Function function = (Function) otherMethods.get(i);
			function.setParent(this);
		}
	}
	/**
	 * Linear search by exact name; the first match wins, and null is returned when no function has
	 * that name.
	 */
	public Function getFunction(String name) {
		for (int i = 0; i < methods.size(); i++) {
			Function function = (Function) methods.get(i);
			if(function.getName().equals(name)) {
				return function;
			}
		}
		return null;
	}
	public List getMethods() {
		return methods;
	}
	
	public StatementListNode getStatementListNode() {
		return statementListNode;
	}
	
	public CodeNode findNodeAtLocation(Location location) {
		return findNodeAt(location);
	}
	
	/**
	 * A single location is treated as a range whose start and end are the same point.
	 */
	public FormulaNode findNodeAt(Location location) {
		return findNodeAt(location, location);
	}
	/**
	 * Finds a node between start and end.
	 * @see com.ixnodor.transform.design.formula.ast.CodeAST#findNodeAtLocation(com.ixnodor.transform.util.Location, com.ixnodor.transform.util.Location)
	 */
	public CodeNode findNodeAtLocation(Location start, Location end) {
		return findNodeAt(start, end);
	}
	/**
	 * Returns a reference only when the innermost node at loc is a FieldAccessNode, using that
	 * node's own span. Otherwise, including when nothing covers loc, it returns null.
	 */
	public VariableRefInfo getRefAtlocation(Location loc) {
		CodeNode node = findNodeAt(loc);
		if(node instanceof FieldAccessNode) {
			FieldAccessNode fieldAccessNode =(FieldAccessNode) node;
			Location startLoc = fieldAccessNode.getStartLocation();
			Location endLoc = fieldAccessNode.getEndLocation();
			VariableInfo variableInfo = fieldAccessNode.getVariableInfo();
			VariableRefInfo variableRefInfo = new VariableRefInfo(startLoc, endLoc, variableInfo);
			return variableRefInfo;
		}
		return null;
	}
	
	/**
	 * Searches the statement list only, so nodes inside the functions in methods are never found
	 * here.
	 */
	public FormulaNode findNodeAt(Location start, Location end) {
		LocationFinderFormulaNodeVisitor visitor = new LocationFinderFormulaNodeVisitor(start, end);
		statementListNode.visit(visitor);
		FormulaNode bestMatch = visitor.getBestMatch(); 
		return bestMatch;
	}
	
	public void finished(boolean retainStructure) {
		statementListNode.finished(retainStructure);
	}

	private static class LocationFinderFormulaNodeVisitor implements FormulaNodeVisitor {
		private final Location start;
		private final Location end;
		private FormulaNode bestMatch;
		/**
		 * True while this visitor walks a template string's inner list. During that walk, nested
		 * template strings are also searched even when their own span does not cover the range.
		 */
		boolean innerVisiting;
		
		public LocationFinderFormulaNodeVisitor(Location start, Location end) {
			this.start = start;
			this.end = end;
		}

		public FormulaNode getBestMatch() {
			return bestMatch;
		}

		public boolean visit(FormulaNode node) {
			Location startLocation = node.getStartLocation();
			Location endLocation = node.getEndLocation();
			// A node matches when both its locations are set and its span encloses the request.
			// For example, a node spanning 3..10 matches a request for 5..7 but not one for 2..7.
			boolean matched = startLocation != null && endLocation != null && startLocation.lessEqual(start) &&
					endLocation.greaterEqual(end);
			if (matched || innerVisiting) {
				if (node instanceof TemplateStringNode) {
					TemplateStringNode ts = (TemplateStringNode) node;
					StatementListNode nodeList = ts.getNodeList();
					if (nodeList != null) {
						// The inner walk's result is detected by comparing bestMatch before and
						// after.
						FormulaNode matchBefore = bestMatch;
						innerVisiting = true;
						nodeList.visit(this);
						innerVisiting = false;
						// An inner node already became the best match, so the template string must
						// not overwrite it.
						if (bestMatch != matchBefore) {
							return true;
						}
					}
				}
				if (matched) {
					// A node is offered before its children, so later matches are deeper and the
					// last one kept is the innermost covering node.
					bestMatch = node;
					return true;
				}
			}
			// Nodes outside the range return false, so their subtrees are not searched.
			return false;
		}
	}
	/**
	 * Only the statement list is type-checked; the functions are not.
	 */
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
		return cxt.getReturnType(statementListNode);
	}
	public String generate(FormulaContext cxt) throws FormulaException {
		return statementListNode.generate(cxt);
	}
	public void visit(FormulaNodeVisitor visitor) {
		statementListNode.visit(visitor);
		for (int i = 0; i < methods.size(); i++) {
			Function function = (Function) methods.get(i);
			function.visit(visitor);
		}
	}

	/**
	 * The statement list is validated before printing. Each function's text is appended after a
	 * literal "\n" rather than the context's line terminator.
	 */
	public String getPreprocessedFormula(FormulaValidationContext formulaContext) throws FormulaException {
		formulaContext.getReturnType(statementListNode);
		String toRet = statementListNode.getPreprocessedFormula(formulaContext);
		for (int i = 0; i < methods.size(); i++) {
			Function function = (Function) methods.get(i);
			String functionStr = function.getPreprocessedFormula(formulaContext);
			toRet = toRet + "\n" + functionStr;
		}
		return toRet;
	}

	public String[] generateCode(FormulaContext cxt) throws FormulaException {
		return getStatementListNode().generateCode(cxt);
	}

	/**
	 * @return Returns the commentManager.
	 */
	public CommentManager getCommentManager() {
		return commentManager;
	}
	
	/**
	 * @param commentManager The commentManager to set.
	 */
	public void setCommentManager(CommentManager commentManager) {
		this.commentManager = commentManager;
	}
}
