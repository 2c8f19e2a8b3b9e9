/*
 * Implements a call function whose first argument must evaluate to a closure block bundled with
 * the context it was defined in. Validation and generation both strip that first argument and pass
 * the rest to the closure. Validation computes the closure's return type against its defining
 * context. Generation writes the closure body as a statement inserted before the current one and
 * uses a synthesized temporary variable as the value of the expression.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureBlockWithContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.Properties;

/**
 * Calls a closure block given as the first argument, passing the remaining
 * arguments to it.
 */

public class ClosureCallFunction extends AbstractFormulaFunction {
	
	public void init(Properties props) throws FormulaException {
	}

	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		// The closure is identified through the first argument's return type, which carries both
		// the block and its defining context. With no arguments, args[0] throws an
		// ArrayIndexOutOfBoundsException.
		Object firstArgType = cxt.getReturnType(args[0]);
		
		if (firstArgType instanceof ClosureBlockWithContext) {
			ClosureBlockWithContext closureBlockWithContext = (ClosureBlockWithContext) firstArgType;
			ClosureBlock closureBlock = closureBlockWithContext.getClosureBlock();
			FormulaValidationContext originalContext = closureBlockWithContext.getContext();
			// Only the closure itself is dropped, so call(c, a, b) passes [a, b].
			ExpressionNode[] newArgs = (ExpressionNode[]) ArrayUtils.removeFirst(args, 1);
			Object ret = Function.getReturnType(closureBlock, cxt, newArgs, originalContext);
			DataFormatContext context = (DataFormatContext)originalContext;
			return ret;
		}
		else {
			throw new FormulaException("The first argument to 'call' must be a closure block");			
		}
	}
	
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException 
	{
		Object firstArgType = cxt.getReturnType(args[0]);
		
		if (firstArgType instanceof ClosureBlockWithContext) {
			ClosureBlockWithContext closureBlockWithContext = (ClosureBlockWithContext) firstArgType;
			ClosureBlock closureBlock = closureBlockWithContext.getClosureBlock();
			// The stored context is cast to a generation context here; a closure captured in any
			// other kind of context throws a ClassCastException.
			FormulaContext originalContext = (FormulaContext) closureBlockWithContext.getContext();
			ExpressionNode[] newArgs = (ExpressionNode[]) ArrayUtils.removeFirst(args, 1);
			boolean voidType = TypeFunctions.isVoid(functionInvocationInfo);
			// The temporary variable receives the closure's result inside the inserted definition
			// and stands in for the whole call expression.
			String varName = cxt.synthesizeTemporaryVariableName("closRetVar");
			String functionBody = Function.generateFunctionDefinition(closureBlock, cxt, newArgs, functionInvocationInfo, originalContext, 
					true, varName, true);
			cxt.insertStatementBefore(functionBody);
			// A void closure yields an empty expression, and its effect comes only from the
			// inserted statement.
			return voidType ? "" : varName;
		}
		else
			throw new FormulaException("The first argument to 'call' must be a closure block");
	}	
}
