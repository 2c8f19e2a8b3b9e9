/*
 * Validates and generates code for the If formula function. getReturnType requires a boolean
 * condition and two or three arguments. With three arguments, the branch types must be equal or
 * implicitly castable in one direction. With two arguments, the second must be a void-typed
 * expression. generate emits a parenthesised ternary expression when there are three arguments and
 * the first branch is not void. Otherwise it emits an if block, with an else block when there is a
 * third argument, filling each slot from that argument's own generate call.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public class IfOperatorFunction extends AbstractFormulaFunction {

	protected static Log log = LogFactory
			.getLog("com.ixnodor.transform.design.formula.functions");

	@Override
	public void init(Properties props) throws FormulaException {

	}

	@Override
	public Object getReturnType(FormulaValidationContext cxt,
			ExpressionNode[] args) throws FormulaException {
		// The condition is type-checked before the argument count, so one non-boolean argument
		// fails on type. No arguments at all falls through to the final count error.
		if (args.length > 0) {
			if (!cxt.getReturnType(args[0]).equals(BOOLEAN_TYPE)) {
				throw new FormulaFunctionException(
						"The first expression in the If function should be of type boolean");
			}
		}
		Object retType;
		if (args.length == 3) {
			Object returnType1 = cxt.getReturnType(args[1]);
			Object returnType2 = cxt.getReturnType(args[2]);
			// Equal types skip the cast check. Otherwise a cast in either direction is enough, so
			// the order of the two branches does not matter here.
			if (!returnType1.equals(returnType2)) {
				if (!(TypeFunctions.implicitCast(returnType1, returnType2))
						&& !(TypeFunctions.implicitCast(returnType2,
								returnType1))) {
					throw new FormulaFunctionException(
							"The second and third expressions in the If function should be of compatible type");
				}
			}
			// Only the first branch decides whether the result is numeric. A primitive first
			// branch yields the enclosing numeric type of both branches, as chosen by
			// TypeFunctions.
			if (TypeFunctions.isPrimitive(returnType1)) {
				retType = TypeFunctions.getEnclosingPrimitiveNumericType(
						returnType1, returnType2);
			} else {
				// A non-primitive result takes the first branch's type as is, even when the third
				// argument's type differed but passed the cast check.
				retType = returnType1;
			}
		} else if (args.length == 2) {
			// With two arguments the second argument must be a void-typed
			// expression such as set(value), not a plain field or literal.
			retType = cxt.getReturnType(args[1]);
			// The node kind is checked before the type, so a field, array element or literal gets
			// this more specific message even when it is not void.
			if (args[1] instanceof FieldAccessNode
					|| args[1] instanceof ArrayAccessNode
					|| args[1] instanceof LiteralNode) {
				throw new FormulaFunctionException(
						"The second expression in a two argument 'If' is not used effectively. Use 'If(cond, set(value))' pattern instead");
			}

			if (!TypeFunctions.isVoid(retType)) {
				throw new FormulaFunctionException(
						"The second expression in a two argument 'If' is not used effectively (has non-void type). Use 'If(cond, set(value))' pattern instead");
			}
			// The result is normalised to the VOID_TYPE constant, whatever value isVoid accepted.
			retType = FormulaTypeConstants.VOID_TYPE;
		} else {
			throw new FormulaFunctionException(
					"The 'If' function should have two or three arguments");
		}

		return retType;
	}

	/**
	 * This separator is placed between the lines of the generated if/else block.
	 */
	public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args,
			FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException {
		StringBuffer toRet = new StringBuffer();

		// Code generation assumes getReturnType already accepted the arguments, so args[1] is read
		// without a length check.
		boolean ternary = args.length == 3;
		Object retType = cxt.getReturnType(args[1]);
		// If retType is void type then do not generate ternary operator
		if (FormulaTypeConstants.VOID_TYPE.equals(retType)) {
			ternary = false;
		}

		if (ternary) {
			toRet.append("(");
			toRet.append(args[0].generate(cxt));
			toRet.append(" ? ");
			toRet.append(args[1].generate(cxt));
			toRet.append(" : ");
			toRet.append(args[2].generate(cxt));
			toRet.append(")");
		} else {

			// For condition c and branches a and b, this branch builds "if(c) {", a line break, a
			// plus its terminator, "}", and then for three arguments a line break, " else {", a
			// line break, b plus its terminator, and "}".
			toRet.append("if(");
			toRet.append(args[0].generate(cxt));
			toRet.append(") {").append(lineSeparator);
			String arg1Code = args[1].generate(cxt);
			// The context picks the terminator by inspecting the generated text of the branch.
			toRet.append(arg1Code).append(
					cxt.getStatementLineTerminator(arg1Code));
			toRet.append("}");
			if (args.length == 3) {
				toRet.append(lineSeparator);
				toRet.append(" else {").append(lineSeparator);
				String arg2Code = args[2].generate(cxt);
				toRet.append(arg2Code).append(
						cxt.getStatementLineTerminator(arg2Code));
				toRet.append("}");
			}
		}
		return toRet.toString();
	}
}
