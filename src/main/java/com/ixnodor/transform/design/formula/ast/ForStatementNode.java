/*
 * Represents a C-style for loop with an optional init statement, an optional increment expression
 * and the condition and body held by LoopStatementNode. Validation opens a scope, checks the init,
 * requires a boolean condition if one is present, then checks the increment and the body.
 * Generation and preprocessing both write "for(" init, condition, ";", increment, ") {", the body
 * and "}". The init statement's own terminator serves as the first separator, and a bare ";"
 * stands in its place when there is no init. Both static terminator helpers are also used by
 * ForEachExprNode.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class ForStatementNode extends LoopStatementNode implements GroupStatementNode {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");
	
	/**
	 * Optional; null means nothing before the first separator.
	 */
	StatementNode init;
	/**
	 * Optional; null leaves the part after the second separator empty.
	 */
	ExpressionNode increment;
	public ForStatementNode(StatementNode init, ExpressionNode condition, ExpressionNode increment, StatementNode body) {
		super(condition, body);
		this.init = init;
		this.increment = increment;
		initParent();
	}
	/**
	 * Re-parents the superclass's children first, then the non-null init and increment.
	 * substituteChild calls it again after any swap.
	 */
	void initParent(){
		super.initParent();
		if(init != null) {
			init.setParent(this);
		}
		if(increment != null) {
			increment.setParent(this);
		}
	}
	/**
	 * The superclass clone runs first, then init and increment are cloned and every child is
	 * re-parented to the copy.
	 */
	public Object clone() {
		ForStatementNode cloned = (ForStatementNode) super.clone();
		if(this.init != null) {
			cloned.init = (StatementNode)this.init.clone();
		}
		if(this.increment != null) {
			cloned.increment = (ExpressionNode)this.increment.clone();
		}
		cloned.initParent();
		return cloned; 
	}

	
	public StatementNode getInit() {
		return init;
	}
	public ExpressionNode getIncrement() {
		return increment;
	}
	
	/**
	 * Offers children in the order init, condition, increment, body, skipping null ones.
	 */
	public void visit(FormulaNodeVisitor visitor) {
		if(init != null) {
			if(visitor.visit(init)) {
				init.visit(visitor);
			}
		}
		if(condition != null) {
			if(visitor.visit(condition)) {
				condition.visit(visitor);
			}
		}
		if(increment != null) {
			if(visitor.visit(increment)) {
				increment.visit(visitor);
			}
		}
		if(body != null) {
			if(visitor.visit(body)) {
				body.visit(visitor);
			}
		}
	}	
	
	/**
	 * The init is checked first, so names it declares are in scope for the condition, increment
	 * and body; the finally block closes the scope even on failure.
	 */
	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
		cxt.createScope();
		try {
			if (init != null) {
				cxt.getReturnType(init);
			}
			if (condition != null) {
				// Any condition must be exactly BOOLEAN_TYPE; a null condition skips the check.
				if (!cxt.getReturnType(condition).equals(FormulaTypeConstants.BOOLEAN_TYPE)) {
					throw new FormulaException("The expression in the for statement should be of type boolean");
				}
			}
			if (increment != null) {
				cxt.getReturnType(increment);
			}
			cxt.getReturnType(body);
		}
		finally {
			cxt.endScope();
		}
		return FormulaTypeConstants.VOID_TYPE;
	}
	public String generateStatement(FormulaContext cxt) throws FormulaException {
		cxt.createScope();
		StringBuffer toRet = new StringBuffer();
		toRet.append("for(");
		if (init != null) {
			// The init is generated as a full statement. Only its trailing line terminator is
			// removed, so its statement terminator separates it from the condition.
			String initCode = init.generateStatement(cxt);
			initCode = removeLineTerminator(initCode, cxt);
			toRet.append(initCode);
		}
		else {
			toRet.append(";");
		}
		if (condition != null) {
			toRet.append(condition.generate(cxt));
		}
		// Always written, so a loop with no init, condition or increment generates "for(;;) {".
		toRet.append(";");
		if (increment != null) {
			toRet.append(increment.generate(cxt));
		}
		toRet.append(") {").append(cxt.getLineTerminator());
		String bodyCode = body.generate(cxt);
		// The context decides from the body text whether a statement terminator is appended.
		toRet.append(bodyCode).append(cxt.getStatementTerminator(bodyCode));
		toRet.append("}").append(cxt.getLineTerminator());
		// The scope stays open until the whole loop, body included, has been generated.
		cxt.endScope();
		return toRet.toString();
	}
	
	/**
	 * Removes one trailing line terminator if present, else returns the text unchanged. For
	 * example, text plus terminator gives back the text.
	 */
	static String removeLineTerminator(String initCode, FormulaValidationContext cxt) {
		String lineTerminator = cxt.getLineTerminator();
		if(initCode.endsWith(lineTerminator)) {
			return initCode.substring(0, initCode.length() - lineTerminator.length());
		}
		return initCode;
	}
	/**
	 * Same as removeLineTerminator, but for the context's statement terminator.
	 */
	static String removeStatementTerminator(String initCode, FormulaValidationContext cxt) {
		String stmtTerminator = cxt.getStatementTerminator();
		if(initCode.endsWith(stmtTerminator)) {
			return initCode.substring(0, initCode.length() - stmtTerminator.length());
		}
		return initCode;
	}
	/**
	 * Validates the loop first. Unlike generateStatement, it appends the init's preprocessed text
	 * without removing any terminator.
	 */
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append("for(");
		if (init != null) {
			toRet.append(init.getPreprocessedFormula(cxt));
		}
		else {
			toRet.append(";");
		}
		if (condition != null) {
			toRet.append(condition.getPreprocessedFormula(cxt));
		}
		toRet.append(";");
		if (increment != null) {
			toRet.append(increment.getPreprocessedFormula(cxt));
		}
		toRet.append(") {").append(cxt.getLineTerminator());
		toRet.append(body.getPreprocessedFormula(cxt));
		toRet.append("}").append(cxt.getLineTerminator());
		return toRet.toString();
	}
	
	/**
	 * After replacing init or increment, every child is re-parented, including the superclass's;
	 * other nodes go to the superclass.
	 */
	public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
		if (init == oldNode) {
			init = (StatementNode) newNode;
			initParent();
			return;
		}
		if (increment == oldNode) {
			increment = (ExpressionNode) newNode;
			initParent();
			return;
		}
		super.substituteChild(oldNode, newNode);
	}

}
