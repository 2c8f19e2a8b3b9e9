/*
 * Base for formula refactorings: it supplies static helpers that recognise function calls by
 * case-insensitive name and argument count, and helpers that build assignment and local-variable
 * declaration statements for temp names. substituteStatements inserts generated statements ahead
 * of a statement. It first goes through makeParentBlock, which wraps the statement in a new block
 * when its parent is not a statement list. toString reports getName, which each subclass supplies.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LocalVariableDeclarationStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;

import java.util.List;

public abstract class AbstractRefactoring implements Refactoring {

	public String toString() {
		return getName();
	}

	/**
	 * Matches case-insensitively: a call Set(a, b) matches ("set", 2) and ("SET", -1) but not
	 * ("Set", 1); any node that is not a FunctionNode gives false.
	 */
	public static boolean isFunctionNode(FormulaNode node, String functionName, int argCount) {
		// An argCount of -1 skips the argument count check
		if (node instanceof FunctionNode) {
			FunctionNode functionNode = (FunctionNode) node;
			if (functionNode.getName().equalsIgnoreCase(functionName)) {
				if (argCount == -1 || functionNode.getArguments().length == argCount) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only a call named Set, with any number of arguments, counts as void-returning; every other
	 * expression is treated as yielding a value.
	 */
	public static boolean isVoidReturningExpression(ExpressionNode arg) {
		return isFunctionNode(arg, "Set", -1);
	}

	void substituteStatements(StatementNode from, List nodes) {

		StatementListNode parentsParent = makeParentBlock(from);
		parentsParent.insertStatementsBefore(nodes, from);
	}

	public static StatementListNode makeParentBlock(StatementNode from) {
		// The cast assumes the statement's parent is itself a statement node.
		StatementNode parentsParent = (StatementNode) from.getParent();
		// When the parent is already a statement list it is returned unchanged; otherwise a new
		// blocking list takes the statement's place and adopts it, so callers always get a list
		// that holds 'from' and can take insertions before it.
		if (!(parentsParent instanceof StatementListNode)) {
			StatementListNode newBlock = new StatementListNode();
			newBlock.setBlocks(true);
			from.substitute(newBlock);
			newBlock.addNode(from);
			parentsParent = newBlock;
		}
		return (StatementListNode) parentsParent;
	}

	/**
	 * The assignment from FunctionNode.createAssignment is wrapped in an expression statement so
	 * it can be placed in a statement list.
	 */
	public static ExpressionStatementNode createAssignmentStatement(String tempVarName, ExpressionNode expressionNode) {
		ExpressionStatementNode expressionStatementNode = new ExpressionStatementNode(FunctionNode
				.createAssignment(tempVarName, expressionNode));
		return expressionStatementNode;
	}

	/**
	 * The declaration is built from the name alone, with no initial value.
	 */
	public static StatementNode createVariabeDeclStatement(String tempVarName) {
		LocalVariableDeclarationStatementNode expressionStatementNode = new LocalVariableDeclarationStatementNode(
				tempVarName);
		return expressionStatementNode;
	}

}
