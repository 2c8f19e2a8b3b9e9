/*
 * Formats formula source text: a string is parsed into a FormulaAST, whose top-level statements
 * and function definitions are walked and written into a PrettyOutput buffer, with spacing,
 * wrapping and line-length limits taken from PrettyPrintOptions. Statements and expressions are
 * each printed through an instanceof dispatch that recurses into child nodes. The shared indent
 * counter gives the leading indentation for each line and stays correct only while every increment
 * is matched by a decrement. Source comments from the AST's CommentManager are placed by location
 * through a cursor, currentCommentIndex, that only moves forward, so a comment behind the cursor
 * is never printed again.
 */
package com.ixnodor.transform.design.formula.util;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ArrayInitNode;
import com.ixnodor.transform.design.formula.ast.BracketNode;
import com.ixnodor.transform.design.formula.ast.BreakStatementNode;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureFunctionNode;
import com.ixnodor.transform.design.formula.ast.CommentManager;
import com.ixnodor.transform.design.formula.ast.CommentNode;
import com.ixnodor.transform.design.formula.ast.ContinueStatementNode;
import com.ixnodor.transform.design.formula.ast.DoWhileStatementNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.ForEachExprNode;
import com.ixnodor.transform.design.formula.ast.ForEachStatementNode;
import com.ixnodor.transform.design.formula.ast.ForStatementNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.GroupStatementNode;
import com.ixnodor.transform.design.formula.ast.IfElseStatementNode;
import com.ixnodor.transform.design.formula.ast.LabelStatementNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.LocalVariableDeclarationStatementNode;
import com.ixnodor.transform.design.formula.ast.Node;
import com.ixnodor.transform.design.formula.ast.ObjectInitNode;
import com.ixnodor.transform.design.formula.ast.Parameter;
import com.ixnodor.transform.design.formula.ast.ReturnStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.ast.WhileStatementNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.Location;

import java.util.List;

/**
 * Output buffer, indent depth and comment cursor are instance fields, so two runs on one instance
 * at the same time would write into the same state.
 */
public class PrettyPrinter {

	/**
	 * Replaced on every prettyPrint call, so getOutput returns the text of the latest run.
	 */
	PrettyOutput prettyOutput;
    private PrettyPrintOptions prettyPrintOptions;
    FunctionManager functionManager;
	/**
	 * Nesting depth passed to indentBy. prettyPrint does not reset it, so it returns to its
	 * starting value only if every block opened during a run is closed again.
	 */
	int indent;
	private CommentManager commentManager;
	/**
	 * Index of the first comment in the CommentManager list that has not been printed yet. The
	 * pre-, post- and remaining-comment printers all start scanning from here.
	 */
	private int currentCommentIndex;

    /**
     * functionManager may be null; getPreferredFunctionName then leaves function names unchanged.
     */
    public PrettyPrinter(FunctionManager functionManager, PrettyPrintOptions prettyPrintOptions) {

		this.prettyPrintOptions = prettyPrintOptions;
		this.functionManager = functionManager;
		this.prettyOutput = new PrettyOutput();

	}

	/**
	 * A null or empty string is returned as is and never reaches the parser. Any other input is
	 * parsed first, so a parse failure surfaces as a FormulaException before anything is printed.
	 */
	public String print(String arg) throws FormulaException {

		if (arg == null || arg.length() == 0) {
			return arg;
		}

		FormulaAST formulaAST = FormulaParser.parseString(arg, true);

		return prettyPrint(formulaAST);
	}

	public String getOutput() {
		return prettyOutput.toString();

	}

	/**
	 * The order matters. Output and cursor are reset first, then the top-level statements are
	 * printed, then each function definition between line feeds, then any comments still after the
	 * cursor, and only then the semicolon trim, so the trim sees the final text.
	 */
	public String prettyPrint(FormulaAST formulaAST) {

		this.prettyOutput = new PrettyOutput();
		this.commentManager = formulaAST.getCommentManager();
		this.currentCommentIndex = 0;

		StatementListNode statementListNode = formulaAST.getStatementListNode();

		printStatements(statementListNode);

		// A raw list whose elements are cast to Function one by one.
		List methods = formulaAST.getMethods();
		for (int i = 0; i < methods.size(); i++) {
			Function function = (Function) methods.get(i);
			prettyOutput.lineFeed();
			prettyPrint(function);
			prettyOutput.lineFeed();
		}

		// Picks up comments that lie after the last printed node and so were matched by no pre- or
		// post-comment pass.
		printRemainingComments();

		removeTrailingSemiColon(statementListNode, methods);

		return prettyOutput.toString();
	}

	/**
	 * The trailing semicolon is dropped only when there are no function definitions, the top list
	 * is not a braced block, and it holds exactly one statement that is an
	 * ExpressionStatementNode. A lone formula such as a + b therefore ends without the terminator
	 * that appendSemi added.
	 */
	private void removeTrailingSemiColon(StatementListNode statementListNode, List methods) {
		if(methods.size() == 0 && !statementListNode.isBlocks() && statementListNode.getNodes().size() == 1) 
		{
			StatementNode statementNode = statementListNode.getNode(0);
			if(statementNode instanceof ExpressionStatementNode) 
			{
				prettyOutput.removeTrailingSemicolon();
			}
		}
	}

	/**
	 * Writes the header as def, the name and a comma-separated parameter list, for example def
	 * f(a, b). The body goes through printStatements, which adds braces only if the body list is a
	 * braced block.
	 */
	public void prettyPrint(Function function) {

		printPreComments(function);
		prettyOutput.append("def ");
		prettyOutput.append(function.getName());
		prettyOutput.append("(");

		List parameters = function.getParameters();
		for (int i = 0; i < parameters.size(); i++) {
			Parameter parameter = (Parameter) parameters.get(i);

			if (i != 0) {
				prettyOutput.append(", ");
			}

			prettyOutput.append(parameter.getName());
		}

		prettyOutput.append(")");

		printStatements(function.getFunctionBody());

	}

	private void appendStatementTerminator() {
		String code = prettyOutput.getLastChar();
		code = code.trim();

		if (code.endsWith(";") || code.endsWith("}")) {
			return;
		}

		prettyOutput.append(";");
	}

	/**
	 * A braced list opens with " {" on the current line, and its statements are printed one level
	 * deeper. The closing brace is indented back at the outer level and ends its own line. For
	 * example, at depth 1 the statements sit at depth 2 and the brace at depth 1.
	 */
	private void printStatements(StatementListNode statementListNode) {
		List nodes = statementListNode.getNodes();
		if (statementListNode.isBlocks()) {
			prettyOutput.append(" {");
			prettyOutput.lineFeed();
			incrementIndent();
		}

		for (int i = 0; i < nodes.size(); i++) {
			StatementNode node = (StatementNode) nodes.get(i);
			printStatement(node);
		}

		if (statementListNode.isBlocks()) {
			decrementIndent();
			prettyOutput.indentBy(indent);
			prettyOutput.append("}");
			prettyOutput.lineFeed();
		}
	}

	/**
	 * Comments that end before this node are printed above it before the node's own indentation is
	 * added. Nested lists are printed through printStatements. Same-line comments follow the node.
	 * A line feed ends the statement except for GroupStatementNode, which gets no extra line feed
	 * here.
	 */
	private void printStatement(StatementNode node) {
		printPreComments(node);

		if (node instanceof StatementListNode) {
			printStatements((StatementListNode) node);
		}

		prettyOutput.indentBy(indent);
		// The declaration case is a separate if in front of the else-if chain, so the chain is
		// still tested for a declaration node.
		if (node instanceof LocalVariableDeclarationStatementNode) {
			print((LocalVariableDeclarationStatementNode) node);
		}

		if (node instanceof ExpressionStatementNode) {
			print((ExpressionStatementNode) node);
		} else if (node instanceof ReturnStatementNode) {
			print((ReturnStatementNode) node);
		} else if (node instanceof ForStatementNode) {
			print((ForStatementNode) node);
		} else if (node instanceof WhileStatementNode) {
			print((WhileStatementNode) node);
		} else if (node instanceof DoWhileStatementNode) {
			print((DoWhileStatementNode) node);
		} else if (node instanceof ForEachStatementNode) {
			print((ForEachStatementNode) node);
		} else if (node instanceof IfElseStatementNode) {
			print((IfElseStatementNode) node);
		} else if (node instanceof BreakStatementNode) {
			print((BreakStatementNode) node);
		} else if (node instanceof ContinueStatementNode) {
			print((ContinueStatementNode) node);
		} else if (node instanceof LabelStatementNode) {
			print((LabelStatementNode) node);
		}

		printPostComments(node);

		if (!(node instanceof GroupStatementNode)) {
			prettyOutput.lineFeed();
		}
	}

	/**
	 * Prints the body of a label, loop, if or else. A braced list continues on the header line
	 * after " {". An unbraced list starts on a new line, and its statements keep the current
	 * indent. A single statement gets a new line and one extra indent level, which is undone right
	 * after it.
	 */
	private void printGroupBlock(StatementNode node) {
		if (node instanceof StatementListNode) {
			StatementListNode statementListNode = (StatementListNode) node;

			if (!statementListNode.isBlocks()) {
				prettyOutput.lineFeed();
			}
			printStatements((StatementListNode) node);
		}

		else {
			prettyOutput.lineFeed();
			incrementIndent();
			printStatement(node);
			decrementIndent();
		}
	}

	private void incrementIndent() {
		indent++;
	}

	private void decrementIndent() {
		indent--;
	}

	/**
	 * Optional declarations are marked with def? instead of def. The initializer is optional and
	 * goes through the expression printer, so it is wrapped and spaced like any other expression.
	 */
	private void print(LocalVariableDeclarationStatementNode localVariableDeclarationStatementNode) {

		if (localVariableDeclarationStatementNode.isOptional()) {
			prettyOutput.append("def? ");
		} else {
			prettyOutput.append("def ");
		}
		prettyOutput.append(localVariableDeclarationStatementNode.getName());
		if (localVariableDeclarationStatementNode.getInitializer() != null) {
			prettyOutput.append(" = ");
			print(localVariableDeclarationStatementNode.getInitializer());
		}
		prettyOutput.appendSemi();
	}

	private void print(ExpressionStatementNode expressionStatementNode) {

		print(expressionStatementNode.getExpressionNode());

		prettyOutput.appendSemi();
	}

	/**
	 * A bare return with no expression prints just the keyword and the terminator.
	 */
	private void print(ReturnStatementNode node) {
		prettyOutput.append("return");
		if (node.getReturnExpression() != null) {
			prettyOutput.append(" ");
			print(node.getReturnExpression());
		}

		prettyOutput.appendSemi();
	}

	/**
	 * Writes the label and a colon, then lays out the labelled statement with the same block rules
	 * as a loop body.
	 */
	private void print(LabelStatementNode node) {
		prettyOutput.append(node.getLabel());
		prettyOutput.append(":");

		printGroupBlock(node.getStatementNode());

	}

	/**
	 * The label is optional, so a plain break is printed without one.
	 */
	private void print(BreakStatementNode node) {
		prettyOutput.append("break");
		if (node.getLabel() != null) {
			prettyOutput.append(" ");
			prettyOutput.append(node.getLabel());
		}

		prettyOutput.appendSemi();
	}

	/**
	 * Works like break: the optional label follows the keyword after one space.
	 */
	private void print(ContinueStatementNode node) {
		prettyOutput.append("continue");
		if (node.getLabel() != null) {
			prettyOutput.append(" ");
			prettyOutput.append(node.getLabel());
		}

		prettyOutput.appendSemi();
	}

	/**
	 * A present init is printed by printForInit, whose statement printers supply the first
	 * separator through appendSemi. With no init, the separator is written directly. Condition and
	 * increment are optional, but both separators are always written, so an empty header still
	 * reads for(; ; ).
	 */
	private void print(ForStatementNode node) {

		prettyOutput.append("for(");

		if (node.getInit() != null) {
			StatementNode init = node.getInit();

			printForInit(init);
		} else {
			prettyOutput.append(";");
		}

		prettyOutput.append(" ");
		if (node.getCondition() != null) {
			print(node.getCondition());
		}

		prettyOutput.append("; ");
		if (node.getIncrement() != null) {
			print(node.getIncrement());
		}

		prettyOutput.append(")");

		printGroupBlock(node.getBody());
	}

	/**
	 * The condition is required here: it is printed without a null check, unlike the optional for
	 * condition.
	 */
	private void print(WhileStatementNode node) {

		prettyOutput.append("while(");
		print(node.getCondition());
		prettyOutput.append(")");
		printGroupBlock(node.getBody());
	}

	/**
	 * The body is printed before the condition. The closing ); is appended directly rather than
	 * through appendSemi.
	 */
	private void print(DoWhileStatementNode node) {

		prettyOutput.append("do");
		printGroupBlock(node.getBody());

		prettyOutput.append(" while(");
		print(node.getCondition());
		prettyOutput.append(");");
	}

	/**
	 * Only declarations and expression statements are printed; any other init type writes nothing.
	 */
	private void printForInit(StatementNode init) {
		if (init instanceof LocalVariableDeclarationStatementNode) {

			print((LocalVariableDeclarationStatementNode) init);
		} else if (init instanceof ExpressionStatementNode) {
			print((ExpressionStatementNode) init);
		}
	}

	/**
	 * Several iteration clauses are separated by a comma and a new line. Each continuation line is
	 * indented to the current level plus 8 spaces, the width of the text foreach(, so later
	 * clauses line up under the first one.
	 */
	private void print(ForEachStatementNode node) {
		prettyOutput.append("foreach(");
		List forEachExpressionNodes = node.getForEachExpressionNodes();
		for (int i = 0; i < forEachExpressionNodes.size(); i++) {
			ForEachExprNode forEachExprNode = (ForEachExprNode) forEachExpressionNodes.get(i);

			if (i > 0) {
				prettyOutput.append(", ");
				prettyOutput.lineFeed();
				prettyOutput.indentBy(indent);
				prettyOutput.insertSpaces(8);

			}

			if (forEachExprNode.getLhsNode() != null) {

				FormulaNode lhsNode = forEachExprNode.getLhsNode();
				// An expression target is printed as is. A declaration target goes through the
				// statement printer, whose terminator is then removed so the clause reads def x in
				// list rather than def x; in list.
				if (lhsNode instanceof ExpressionNode) {
					print((ExpressionNode) lhsNode);
				} else {
					printForInit((StatementNode) lhsNode);
					prettyOutput.removeTrailingSemicolon();
				}
			}
			prettyOutput.append(" in ");

			if (forEachExprNode.getCollectionExpressionNode() != null) {
				print(forEachExprNode.getCollectionExpressionNode());
			}

			// The where filter is optional and follows the collection expression.
			if (forEachExprNode.getWhereExpressionNode() != null) {
				prettyOutput.append(" where ");
				print(forEachExprNode.getWhereExpressionNode());

			}
		}
		prettyOutput.append(")");

		printGroupBlock(node.getForBody());
	}

	/**
	 * The else keyword is placed at the current indent on its own line. An else branch that is
	 * itself an IfElseStatementNode recurses directly after else plus a space, so chains print as
	 * else if( without extra nesting.
	 */
	private void print(IfElseStatementNode node) {

		prettyOutput.append("if(");
		if (node.getCondition() != null) {
			print(node.getCondition());
		}
		prettyOutput.append(")");

		printGroupBlock(node.getThenBlock());

		if (node.getElseBlock() != null) {
			StatementNode elseBlock = node.getElseBlock();

			prettyOutput.indentBy(indent);

			if (elseBlock instanceof IfElseStatementNode) {
				prettyOutput.append("else");
				prettyOutput.append(" ");

				print((IfElseStatementNode) elseBlock);
			} else {
				prettyOutput.append("else");
				printGroupBlock(elseBlock);
			}
		}

	}

	/**
	 * ClosureFunctionNode is tested before FunctionNode because printClosure passes it on as a
	 * FunctionNode. If the order were swapped, closures would take the plain function path and
	 * lose their block. Node kinds not listed fall back to their own toString.
	 */
	private void print(ExpressionNode node) {

		node = applyTransformation(node);

		if (node instanceof ClosureFunctionNode) {
			printClosure((ClosureFunctionNode) node);
		} else if (node instanceof FunctionNode) {
			printFunction((FunctionNode) node);
		} else if (node instanceof ObjectInitNode) {
			printObjectInit((ObjectInitNode) node);
		} else if (node instanceof BracketNode) {
			printBracket((BracketNode) node);
		} else if (node instanceof LiteralNode) {
			printLiteral((LiteralNode) node);
		} else if (node instanceof FieldAccessNode) {
			printFieldAccess((FieldAccessNode) node);
		} else if (node instanceof ArrayAccessNode) {
			printArrayAccess((ArrayAccessNode) node);
		} else if (node instanceof ObjectInitNode.KeyValueNode) {
			printKeyValue((ObjectInitNode.KeyValueNode) node);
		}

		else {
			String toRet = node.toString();

			prettyOutput.append(toRet);

		}

	}

	/**
	 * Writes name : value, with the value going back through the expression printer.
	 */
	private void printKeyValue(ObjectInitNode.KeyValueNode keyValueNode) {

		prettyOutput.append(keyValueNode.getName());
		prettyOutput.append(" : ");
		print(keyValueNode.getValueNode());

	}

	private ExpressionNode applyTransformation(ExpressionNode node) {

		return node;

	}

	private ExpressionNode applyReplaceIfWithImplies(FunctionNode functionNode) {

		if (prettyPrintOptions.isReplaceIfWithImplies()) {
			if (isFunctionNode(functionNode, "If", 3)) {
				ExpressionNode[] args = functionNode.getArguments();
				if (args[2] instanceof LiteralNode) {
					LiteralNode literal = (LiteralNode) args[2];
					if (literal.getLiteralValue().equals(Boolean.TRUE)) {
						return new FunctionNode("Implies", args[0], args[1]);
					}
				}
			} else if (isFunctionNode(functionNode, "Or", 2)) {
				ExpressionNode[] args = functionNode.getArguments();
				if (isFunctionNode(args[0], "isNotNull", 1)) {
					FunctionNode isNotNullFunction = (FunctionNode) args[0];
					FunctionNode isNullFunction = new FunctionNode("IsNull", isNotNullFunction
							.getArguments()[0]);

					return new FunctionNode("Implies", isNullFunction, args[1]);
				}
			} else if (isFunctionNode(functionNode, "Implies", 2)) {
				ExpressionNode[] args = functionNode.getArguments();

				if (isFunctionNode(args[1], "Implies", 2)) {
					FunctionNode innerImpliesFunction = (FunctionNode) args[1];
					FunctionNode andFunction = new FunctionNode("And", "&&", new ExpressionNode[] {
							args[0], innerImpliesFunction.getArguments()[0] });

					return new FunctionNode("Implies", andFunction, innerImpliesFunction
							.getArguments()[1]);

				}
			}
		}
		return null;

	}

	/**
	 * Matches the function name ignoring case and requires exactly argCount arguments. A node that
	 * is not a FunctionNode, null included, gives false.
	 */
	static boolean isFunctionNode(ExpressionNode node, String functionName, int argCount) {
		if (node instanceof FunctionNode) {
			FunctionNode functionNode = (FunctionNode) node;
			if (functionNode.getName().equalsIgnoreCase(functionName)) {
				if (functionNode.getArguments().length == argCount) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The inside spacing option pads both sides of the index. For example, a spacing of 1 gives a[
	 * i ].
	 */
	private void printArrayAccess(ArrayAccessNode arrayAccessNode) {

		print(arrayAccessNode.getAccessExpression());
		prettyOutput.append("[");
		prettyOutput.insertSpaces(prettyPrintOptions.getArrayBracketInsideSpacing());
		print(arrayAccessNode.getIndexExpression());
		prettyOutput.insertSpaces(prettyPrintOptions.getArrayBracketInsideSpacing());
		prettyOutput.append("]");

	}

	/**
	 * Every argument must be a KeyValueNode, or the cast fails. Each pair goes on its own line one
	 * level deeper, with the comma ending the line before it. The closing brace is printed on a
	 * new line at the outer indent and without a line feed, so the surrounding expression
	 * continues after it.
	 */
	private void printObjectInit(ObjectInitNode objectInitNode) {

		prettyOutput.append("{");
		incrementIndent();
		prettyOutput.lineFeed();
		ExpressionNode[] arguments = objectInitNode.getArguments();
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0) {
				prettyOutput.append(", ");
				prettyOutput.lineFeed();
			}
			ObjectInitNode.KeyValueNode argument = (ObjectInitNode.KeyValueNode) arguments[i];
			prettyOutput.indentBy(indent);
			prettyOutput.append(argument.getName());
			prettyOutput.append(" : ");
			print(argument.getValueNode());
		}

		decrementIndent();
		prettyOutput.lineFeed();
		prettyOutput.indentBy(indent);

		prettyOutput.append("}");

	}

	/**
	 * With no primary expression only the bare name is written; otherwise it is primary.name.
	 */
	private void printFieldAccess(FieldAccessNode fieldAccessNode) {

		if (fieldAccessNode.getPrimaryExpression() != null) {
			print(fieldAccessNode.getPrimaryExpression());
			prettyOutput.append(".");
		}

		prettyOutput.append(fieldAccessNode.getName());

	}

	/**
	 * The text of the literal value comes from LiteralNode.generateLiteral.
	 */
	private void printLiteral(LiteralNode literalNode) {
		prettyOutput.append(LiteralNode.generateLiteral(literalNode.getLiteralValue()));

	}

	/**
	 * Inside spacing is applied after the opening and before the closing parenthesis, the same way
	 * as for array brackets.
	 */
	private void printBracket(BracketNode bracketNode) {

		prettyOutput.append("(");
		prettyOutput.insertSpaces(prettyPrintOptions.getBracketInsideSpacing());
		print(bracketNode.getNode());
		prettyOutput.insertSpaces(prettyPrintOptions.getBracketInsideSpacing());
		prettyOutput.append(")");

	}

	/**
	 * Nodes with no operator use call syntax; those with an operator use infix or prefix form.
	 * Among special nodes, only ArrayInitNode is printed here.
	 */
	private void printFunction(FunctionNode functionNode) {

		if (functionNode.isSpecial()) {
			if (functionNode instanceof ArrayInitNode) {
				printArrayInit((ArrayInitNode) functionNode);
			}
		} else if (functionNode.getOperator() == null) {
			printNormalFunction(functionNode);
		} else {
			printOperatorFunction(functionNode);
		}

	}

	/**
	 * The wrap option is looked up under an empty name. Whether the line counts as long is
	 * estimated from the node's toString length plus the current column.
	 */
	private void printArrayInit(ArrayInitNode arrayInitNode) {

		prettyOutput.append("[");

		ExpressionNode[] args = arrayInitNode.getArguments();

		PrettyPrintOptions.MethodWrapOption methodWrapOption = prettyPrintOptions.getMethodWrapOption("");
		String guessLengthStr = arrayInitNode.toString();
		boolean longLine = isLongLine(guessLengthStr.length() + prettyOutput.getLineLength());

		printArguments(args, methodWrapOption, longLine);
		prettyOutput.append("]");

	}

	/**
	 * A closure is printed as a call followed by its block, for example each(list) { x -> ... }.
	 */
	private void printClosure(ClosureFunctionNode functionNode) {

		printNormalFunction(functionNode);

		printClosureBlock(functionNode.getClosureBlock());

	}

	/**
	 * Parameters come before ->, and the arrow is omitted when there are none. The body is one
	 * level deeper. The closing brace returns to the outer indent but is not followed by a line
	 * feed, because the closure sits inside an expression.
	 */
	private void printClosureBlock(ClosureBlock closureBlock) {

		prettyOutput.append(" { ");

		List params = closureBlock.getParameters();

		for (int i = 0; i < params.size(); i++) {
			Parameter parameter = (Parameter) params.get(i);

			if (i != 0) {
				prettyOutput.append(", ");
			}

			prettyOutput.append(parameter.getName());

		}

		if (params.size() > 0) {
			prettyOutput.append(" -> ");
		}

		incrementIndent();
		prettyOutput.lineFeed();

		printStatements(closureBlock.getClosureBody());

		decrementIndent();
		prettyOutput.indentBy(indent);
		prettyOutput.append("}");

	}

	/**
	 * Uses getActualArguments rather than getArguments. With dot syntax, the first argument is the
	 * receiver: it is printed before the dot and removed from the list, so x.f(y) keeps only y
	 * inside the brackets. A call with no arguments, or with only a receiver, prints name() at
	 * once.
	 */
	private void printNormalFunction(FunctionNode functionNode) {
		ExpressionNode[] args = functionNode.getActualArguments();

		String functionName = functionNode.getName();

		if (prettyPrintOptions.isUsePreferredFunctionNames()) {
			functionName = getPreferredFunctionName(functionName);
		}

		if (args.length == 0) {
			prettyOutput.append(functionName);
			prettyOutput.append("()");
			return;
		}

		if (functionNode.isDotSyntax()) {
			print(args[0]);
			prettyOutput.append(".");

			if (args.length == 1) {
				prettyOutput.append(functionName);
				prettyOutput.append("()");

				return;
			}

			args = (ExpressionNode[]) ArrayUtils.remove(args, 0);

		}

		PrettyPrintOptions.MethodWrapOption methodWrapOption = prettyPrintOptions.getMethodWrapOption(functionName);
		String guessLengthStr = functionNode.toString();
		// A call is long when its estimated text plus the current column exceeds the maximum
		// length. For example, with a maximum of 80, a 40-character call starting at column 50
		// totals 90 and counts as long. Wrapping applies when the call is long or marked
		// ALWAYS_WRAP, but never under DO_NOT_WRAP.
		boolean longLine = isLongLine(guessLengthStr.length() + prettyOutput.getLineLength());
		boolean wrapping = (longLine || methodWrapOption.getWrapOption() == WrapOption.ALWAYS_WRAP)
				&& (methodWrapOption.getWrapOption() != WrapOption.DO_NOT_WRAP);

		prettyOutput.append(functionName);
		prettyOutput.insertSpaces(prettyPrintOptions.getFunctionBracketBeforeSpacing());

		// The opening bracket moves to a new line and is indented to the column where the name
		// ended.
		if (methodWrapOption.isNewLineAfterStartBrac() && wrapping) {
			int startAt = prettyOutput.getLineLength();
			prettyOutput.lineFeed();
			prettyOutput.insertSpaces(startAt);
		}

		prettyOutput.append("(");

		prettyOutput.insertSpaces(prettyPrintOptions.getFunctionBracketInsideSpacing());
		// The returned padding is the column of the first argument, after the bracket and its
		// inside spacing. A closing bracket placed on a new line is aligned to that column.
		int padding = printArguments(args, methodWrapOption, longLine);

		prettyOutput.insertSpaces(prettyPrintOptions.getFunctionBracketInsideSpacing());

		if (methodWrapOption.isEndBracOnNewLine() && wrapping) {
			prettyOutput.lineFeed();
			prettyOutput.insertSpaces(padding);
		}

		prettyOutput.append(")");

	}

	/**
	 * Continuation lines start at padding, the column where the first argument began. ALWAYS_WRAP
	 * breaks before every later argument. CHOP_DOWN_IF_LONG does so only when the whole call is
	 * long. WRAP_IF_LONG breaks only where the next argument would not fit: at column 70 with a
	 * maximum of 80, a 15-character argument totals 85 and moves to the padding column. A null or
	 * empty array prints nothing.
	 */
	private int printArguments(ExpressionNode[] args, PrettyPrintOptions.MethodWrapOption methodWrapOption,
			boolean longLine) {

		int padding = prettyOutput.getLineLength();

		if (args != null && args.length > 0) {

			print(args[0]);
			for (int i = 1; i < args.length; i++) {
				ExpressionNode arg = args[i];

				prettyOutput.insertSpaces(prettyPrintOptions.getCommaPreSpacing());
				prettyOutput.append(",");
				prettyOutput.insertSpaces(prettyPrintOptions.getCommaPostSpacing());

				if (methodWrapOption.getWrapOption() != WrapOption.DO_NOT_WRAP) {

					if (methodWrapOption.getWrapOption() == WrapOption.ALWAYS_WRAP) {
						prettyOutput.lineFeed();
						prettyOutput.insertSpaces(padding);
					} else if (longLine) {

						if (methodWrapOption.getWrapOption() == WrapOption.CHOP_DOWN_IF_LONG) {
							prettyOutput.lineFeed();
							prettyOutput.insertSpaces(padding);

						} else if (methodWrapOption.getWrapOption() == WrapOption.WRAP_IF_LONG) {

							int argLength = arg.toString().length();

							if (isLongLine(prettyOutput.getLineLength() + argLength)) {
								prettyOutput.lineFeed();
								prettyOutput.insertSpaces(padding);
							}
						}
					}
				}
				print(arg);
			}
		}

		return padding;

	}

	/**
	 * Returns the name stored in the matching FunctionConfig, so lookups resolved by the manager
	 * are printed in its form. The name is left unchanged when there is no manager or no match.
	 */
	private String getPreferredFunctionName(String functionName) {

		if (functionManager != null) {

			FunctionConfig functionConfig = functionManager.getFunctionByName(functionName);

			if (functionConfig != null) {
				return functionConfig.getName();
			}
		}

		return functionName;
	}

	/**
	 * An operator node with no operands falls back to its toString. With a single operand the
	 * operator is written first as a prefix, for example -x, and the loop below does not run.
	 * Otherwise the operator is placed between each pair of operands, using spacing set for that
	 * operator.
	 */
	private void printOperatorFunction(FunctionNode functionNode) {

		ExpressionNode[] args = functionNode.getArguments();

		if (args.length == 0) {
			prettyOutput.append(functionNode.toString());
			return;
		}

		PrettyPrintOptions.OperatorWrapOption operatorWrapOption = prettyPrintOptions.getOperatorWrapOption(functionNode
				.getOperator());

		String guessLengthStr = functionNode.toString();
		boolean longLine = isLongLine(guessLengthStr.length() + prettyOutput.getLineLength());

		if (functionNode.getArguments().length == 1) {
			prettyOutput.append(functionNode.getOperator());
		}
		// Wrapped operands start at the column of the first operand plus the configured operator
		// indent.
		int padding = prettyOutput.getLineLength();
		padding += prettyPrintOptions.getOperatorIndent();

		print(args[0]);
		for (int i = 1; i < args.length; i++) {
			ExpressionNode arg = args[i];

			prettyOutput.insertSpaces(prettyPrintOptions.getOperatorBeforeSpacing(functionNode
					.getOperator()));
			prettyOutput.append(functionNode.getOperator());
			prettyOutput.insertSpaces(prettyPrintOptions.getOperatorAfterSpacing(functionNode
					.getOperator()));

			// A line break is added only when the whole expression is long and the next operand,
			// judged by its toString length, would pass the maximum from the current column.
			if (operatorWrapOption.getWrapOption() != WrapOption.DO_NOT_WRAP) {

				if (longLine) {
					int argLength = arg.toString().length();
					if (isLongLine(prettyOutput.getLineLength() + argLength)) {

						prettyOutput.lineFeed();
						prettyOutput.insertSpaces(padding);
					}
				}
			}
			print(arg);
		}

	}

	/**
	 * The check is strictly greater than, so text exactly at the maximum length still fits.
	 */
	boolean isLongLine(int length) {
		if (length > prettyPrintOptions.getMaxLength()) {
			return true;
		}

		return false;
	}

	/**
	 * Prints, on their own indented lines, comments that end before the node starts, and advances
	 * the cursor past each one. The scan stops at the first comment that does not end before the
	 * node, leaving it for later nodes, so it relies on the list being in source order. Comments
	 * or nodes without a location are skipped without moving the cursor.
	 */
	private void printPreComments(Node node) {

		if (commentManager == null) {
			return;
		}

		List comments = commentManager.getComments();

		for (int i = currentCommentIndex; i < comments.size(); i++) {
			CommentNode commentNode = (CommentNode) comments.get(i);

			Location nodeStartLocation = node.getStartLocation();
			Location commentEndLocation = commentNode.getEndLocation();

			if (nodeStartLocation == null || commentEndLocation == null) {
				continue;
			}

			if (nodeStartLocation.greater(commentEndLocation)) {
				prettyOutput.indentBy(indent);
				prettyOutput.append(commentNode.getComment());
				prettyOutput.lineFeed();
				currentCommentIndex = i + 1;
			} else {
				break;
			}
		}
	}

	/**
	 * Comments appearing on the same line. comment starts after or at same
	 * position of node and ends before or at same position of node(inside the
	 * node) or comment starts on same line as node ends
	 * 
	 * @param node
	 */
	private void printPostComments(StatementNode node) {

		if (commentManager == null) {
			return;
		}

		List comments = commentManager.getComments();

		// A single-line comment already ends with a line feed, so the next comment is not given a
		// leading space.
		boolean lastCommentWasSingleLine = false;

		for (int i = currentCommentIndex; i < comments.size(); i++) {
			CommentNode commentNode = (CommentNode) comments.get(i);

			Location nodeStartLocation = node.getStartLocation();
			Location nodeEndLocation = node.getEndLocation();
			Location commentStartLocation = commentNode.getStartLocation();
			Location commentEndLocation = commentNode.getEndLocation();

			if (nodeStartLocation == null || nodeEndLocation == null
					|| commentStartLocation == null || commentEndLocation == null) {
				continue;
			}

			if ((commentStartLocation.getLine() == nodeEndLocation.getLine())
					|| (commentStartLocation.greaterEqual(nodeStartLocation) && commentEndLocation
							.lessEqual(nodeEndLocation))) {
				if (!lastCommentWasSingleLine) {
					prettyOutput.append(" ");
				}
				prettyOutput.append(commentNode.getComment());
				lastCommentWasSingleLine = commentNode.isSingleLine();
				if (lastCommentWasSingleLine) {
					prettyOutput.lineFeed();
				}
				currentCommentIndex = i + 1;
			}

			// Scanning ends at the first comment that starts after the node ends. Comments before
			// it that matched neither condition are left behind, and the cursor jumps past them
			// when a later match is printed.
			if (commentStartLocation.greater(nodeEndLocation)) {
				return;
			}
		}
	}

	/**
	 * Each leftover comment is written on its own line with no indentation, and the cursor ends
	 * past the last comment.
	 */
	private void printRemainingComments() {

		if (commentManager == null) {
			return;
		}

		List comments = commentManager.getComments();

		for (int i = currentCommentIndex; i < comments.size(); i++) {
			CommentNode commentNode = (CommentNode) comments.get(i);

			prettyOutput.append(commentNode.getComment());
			prettyOutput.lineFeed();
			currentCommentIndex = i + 1;
		}

	}

}
