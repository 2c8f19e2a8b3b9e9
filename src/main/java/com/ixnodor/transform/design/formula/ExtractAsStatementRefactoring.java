/*
 * Pulls a chosen expression out of its statement into new statements inserted just before that
 * statement, keeping evaluation order and short-circuiting. extractAsStatement first scans the
 * root block for the highest $tempN name. It then walks from the expression up to the nearest
 * statement, building statements for each ancestor and queuing some node replacements as
 * Substitution objects. The statements are inserted before the statement, which is wrapped in a
 * new block if needed. Only then are the queued substitutions applied. The tempVars counter is
 * shared instance state, so two extractions on one instance at once would clash on names.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.IfElseStatementNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;

import java.util.ArrayList;
import java.util.List;

public class ExtractAsStatementRefactoring extends AbstractRefactoring {

	/**
	 * Set on each extraction to the highest $temp number already in the formula, so a new temp
	 * never takes the name of one that a statement still reads.
	 */
	int tempVars = 0;

	public String getName() {
		return "Extract As Statement";
	}

	public String toString() {
		return getName();
	}

	public void execute(FormulaNode node) {
		// The cast needs an ExpressionNode, so callers are expected to check isApplicable first.
		extractAsStatement((ExpressionNode) node);
	}

	public boolean isApplicable(FormulaNode node) {
		return node instanceof ExpressionNode;
	}

	/**
	 * Holds a replacement that is applied only after the walk and the insertion are done, so the
	 * ancestor chain the loop is climbing stays attached while it runs.
	 */
	static class Substitution {
		FormulaNode oldNode;
		FormulaNode newNode;

		public Substitution(FormulaNode oldNode, FormulaNode newNode) {
			super();
			this.oldNode = oldNode;
			this.newNode = newNode;
		}

		void apply() {
			oldNode.substitute(newNode);
		}

	}

	public void extractAsStatement(ExpressionNode toExtractExpression) {
		tempVars = 0;
		toExtractExpression.getRootStatementBlock().visit(new FormulaNodeVisitor() {
			public boolean visit(FormulaNode node) {
				// The pattern allows 1 to 9 digits after "$temp", so parseInt on substring(5)
				// cannot overflow. For example, $temp3 and $temp12 leave tempVars at 12, and the
				// next temp is $temp13.
				if (node instanceof FieldAccessNode && ((FieldAccessNode) node).getName().matches("\\$temp\\d{1,9}")) {
					tempVars = Math.max(tempVars, Integer.parseInt(((FieldAccessNode) node).getName().substring(5)));
				}
				return true;
			}
		});
		FormulaNode child = toExtractExpression;

		FormulaNode parentNode = toExtractExpression.getParent();
		List toInsertStatements = new ArrayList();
		List substitutions = new ArrayList();

		// Each step moves one level up; child is always the node directly under parentNode, and
		// the walk stops at the first statement.
		for (; parentNode != null && !(parentNode instanceof StatementNode); child = parentNode, parentNode = parentNode
				.getParent()) {
			if (parentNode instanceof ExpressionNode) {
				ExpressionNode expressionNode = (ExpressionNode) parentNode;
				List functionArgStatements = new ArrayList();

				if (parentNode instanceof FunctionNode) {
					FunctionNode functionNode = (FunctionNode) parentNode;
					boolean handled = false;

					if (functionNode.getName().equalsIgnoreCase("OR")) {
						ExpressionNode[] args = functionNode.getArguments();
						ExpressionNode arg0 = args[0];
						ExpressionNode arg1 = args[1];
						// The second OR argument runs only when the first is false: OR(p, X)
						// becomes $tempN = true; if (NOT(p)) $tempN = X; and the OR call is later
						// replaced by $tempN. When the child is the first argument, the general
						// helper handles it.
						if (arg1 == child) {
							FieldAccessNode fieldAccessNode = createTempVarAccess();
							ExpressionStatementNode extractedStatement = createAssignmentStatement(
									fieldAccessNode.getName(), new LiteralNode(Boolean.TRUE));

							StatementNode thenBlock = createAssignmentStatement(fieldAccessNode.getName(), arg1);
							IfElseStatementNode ifStmt = new IfElseStatementNode(
									FunctionNode.createNotFunction(arg0), thenBlock);

							functionArgStatements.add(extractedStatement);
							functionArgStatements.add(ifStmt);
							substitutions.add(new Substitution(functionNode, fieldAccessNode));
							handled = true;
						}
					} else if (functionNode.getName().equalsIgnoreCase("AND")) {
						ExpressionNode[] args = functionNode.getArguments();
						ExpressionNode arg0 = args[0];
						ExpressionNode arg1 = args[1];
						// AND(p, X) becomes $tempN = false; if (p) $tempN = X; and the AND call is
						// later replaced by $tempN, so X still runs only when p holds.
						if (arg1 == child) {
							FieldAccessNode fieldAccessNode = createTempVarAccess();
							ExpressionStatementNode extractedStatement = createAssignmentStatement(
									fieldAccessNode.getName(), new LiteralNode(Boolean.FALSE));
							StatementNode thenBlock = createAssignmentStatement(fieldAccessNode.getName(), arg1);
							IfElseStatementNode ifStmt = new IfElseStatementNode(arg0, thenBlock);

							functionArgStatements.add(extractedStatement);
							functionArgStatements.add(ifStmt);
							substitutions.add(new Substitution(functionNode, fieldAccessNode));
							handled = true;
						}
					} else if (isFunctionNode(functionNode, "If", 3)) {
						ExpressionNode[] args = functionNode.getArguments();
						ExpressionNode arg0 = args[0];
						ExpressionNode arg1 = args[1];
						ExpressionNode arg2 = args[2];
						if (arg1 == child || arg2 == child) {

							// If(c, x, y) with neither branch a Set call becomes $tempN = null; if
							// (c) $tempN = x else $tempN = y, and the call is later replaced by
							// $tempN.
							boolean ternaryLikeIf = !isVoidReturningExpression(arg1)
									&& !isVoidReturningExpression(arg2);

							if (ternaryLikeIf) {
								FieldAccessNode fieldAccessNode = createTempVarAccess();
								ExpressionStatementNode extractedStatement = createAssignmentStatement(
										fieldAccessNode.getName(), new LiteralNode(null));
								StatementNode thenBlock = createAssignmentStatement(fieldAccessNode.getName(), arg1);
								StatementNode elseBlock = createAssignmentStatement(fieldAccessNode.getName(), arg2);
								IfElseStatementNode ifStmt = new IfElseStatementNode(arg0, thenBlock, elseBlock);

								functionArgStatements.add(extractedStatement);
								functionArgStatements.add(ifStmt);
								substitutions.add(new Substitution(functionNode, fieldAccessNode));

							} else {
								// With a Set branch the If carries no value, so both branches
								// become plain expression statements; no temp is made and no
								// replacement is queued.
								StatementNode thenBlock = new ExpressionStatementNode(arg1);
								StatementNode elseBlock = new ExpressionStatementNode(arg2);
								IfElseStatementNode ifStmt = new IfElseStatementNode(arg0, thenBlock, elseBlock);
								functionArgStatements.add(ifStmt);
							}

							handled = true;
						}
					} else if (functionNode.getName().equalsIgnoreCase("Set")) {
						// A Set ancestor is marked handled, so none of its arguments are moved
						// into temps.
						handled = true;
					}
					if (!handled) {
						// This covers calls with no special case, and OR, AND and If when the
						// child is the condition.
						extractExpressionHelper(functionNode, child, toExtractExpression, functionArgStatements);
					}
				} else if (parentNode instanceof ArrayAccessNode) {
					extractExpressionHelper(expressionNode, child, toExtractExpression, functionArgStatements);
				} else if (parentNode instanceof FieldAccessNode) {
					extractExpressionHelper(expressionNode, child, toExtractExpression, functionArgStatements);
				}
				// The walk goes from inner to outer, and prepending puts outer ancestors'
				// statements first. For f(a, g(b, X)), a is assigned before b, which matches
				// left-to-right evaluation.
				toInsertStatements.addAll(0, functionArgStatements);
			}
		}

		// The loop ends at null only when no statement encloses the expression; the code below
		// needs a statement, so the expression must lie inside one.
		StatementNode parentStatement = (StatementNode) parentNode;

		// This applies when the expression is the direct child of a non-expression statement, such
		// as an if condition: if (X) becomes $tempN = X; if ($tempN). An expression statement
		// already stands alone, so nothing is replaced.
		if (child == toExtractExpression && !(parentStatement instanceof ExpressionStatementNode)) {
			// The expression sits directly in a statement that is not an
			// expression statement, so it is assigned to a temp variable first.

			FieldAccessNode fieldAccessNode = createTempVarAccess();
			ExpressionStatementNode extractedStatement = createAssignmentStatement(fieldAccessNode.getName(),
					toExtractExpression);
			toInsertStatements.add(0, extractedStatement);

			parentNode.substituteChild(child, fieldAccessNode);
		}
		FormulaNode parentsParent = parentStatement.getParent();
		// This is the same wrapping that makeParentBlock performs: a statement whose parent is not
		// a list is placed in a new blocking list so statements can be inserted before it.
		if (!(parentsParent instanceof StatementListNode)) {
			StatementListNode newBlock = new StatementListNode();
			newBlock.setBlocks(true);
			parentStatement.substitute(newBlock);

			newBlock.addNode(parentStatement);
			parentsParent = newBlock;
		}

		StatementListNode statementListNode = (StatementListNode) parentsParent;
		statementListNode.insertStatementsBefore(toInsertStatements, parentStatement);
		// The generated statements still hold the original argument nodes; only now is each
		// short-circuit or If call swapped for its temp.
		for (int i = 0; i < substitutions.size(); i++) {
			Substitution substitution = (Substitution) substitutions.get(i);
			substitution.apply();
		}
	}

	/**
	 * Moves the arguments up to the child into temp variable assignments so
	 * that their evaluation order is kept.
	 */
	private void extractExpressionHelper(ExpressionNode expressionNode, FormulaNode child,
			ExpressionNode toExtractExpression, List functionArgStatements) {
		// Arguments to the left of child that may have side effects are assigned to temps and
		// replaced in place, so they still run before the extracted code. The child itself gets a
		// temp only when it is the extracted expression. For example, f(g(), X) gives $t1 = g();
		// $t2 = X; and f($t1, $t2).
		ExpressionNode[] args = expressionNode.getArguments();
		for (int i = 0; i < args.length; i++) {
			ExpressionNode arg = args[i];
			// An intermediate ancestor in the child slot is left alone here; its own level of the
			// walk already dealt with it.
			if (arg == child && arg != toExtractExpression) {
				break;
			}
			if (mayHaveSideEffect(arg) || arg == child) {
				FieldAccessNode fieldAccessNode = createTempVarAccess();
				ExpressionStatementNode extractedStatement = createAssignmentStatement(fieldAccessNode.getName(), arg);
				functionArgStatements.add(extractedStatement);
				expressionNode.substituteChild(arg, fieldAccessNode);
			}
			if (arg == child) {
				break;
			}
		}
	}

	/**
	 * Literals and temp variables are treated as free of side effects.
	 */
	private boolean mayHaveSideEffect(ExpressionNode arg) {
		// Literals, and names that start with "$temp", can be evaluated early or late with the
		// same result, so they are not moved into temps.
		if (arg instanceof LiteralNode) {
			return false;
		}
		if (arg instanceof FieldAccessNode) {
			FieldAccessNode fieldAccessNode = (FieldAccessNode) arg;
			if (fieldAccessNode.getName().startsWith("$temp")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the next number after the formula's temps, $temp1 in a formula that has none.
	 */
	FieldAccessNode createTempVarAccess() {
		// Increments first, so after a scan that finds no temps the first name is $temp1, and each
		// later call yields the next number.
		tempVars++;
		return new FieldAccessNode("$temp" + tempVars);
	}
}
