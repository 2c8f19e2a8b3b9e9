/*
 * Resolves a call by name against the candidate overloads. Local functions come from the
 * validation context, and global ones come from the FunctionManager. Each candidate is asked for
 * its return type, and the first one without an error is recorded on the FunctionNode. If none
 * match, the most relevant error is thrown. generateFunctionCode reuses that recorded resolution,
 * or runs it first, before asking the chosen function to generate code.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.functions.SetOperatorFunction;
import com.ixnodor.transform.design.formula.functions.StaticMethodFunction;
import com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionContextImpl implements FunctionContext
{
	FunctionManager functionManager;

	public FunctionContextImpl(FunctionManager functionManager)
	{
		super();
		this.functionManager = functionManager;
		// The manager is prepared once here, before any lookup goes through this context.
		functionManager.prepare();
	}
	
	
	/**
	 * Returns all local functions with specified name
	 */
	FormulaFunction[] getLocalFunctions(FormulaValidationContext cxt, String name) {
		List toRet;
		List functions = cxt.getFunctions();
		toRet = new ArrayList();
		for (int i=0; i<functions.size(); i++) {
			Function function = (Function)functions.get(i);
			if (function.getName().equals(name)) {
				toRet.add(function);
			}
		}
		if (toRet.size() > 0) {
			return (FormulaFunction[])
				toRet.toArray(new FormulaFunction[toRet.size()]);
		}
		else {
			return FormulaFunction.FORMULA_FUNCTION_EMPTY_ARRAY;
		}
	}
		
	public Object getFunctionReturnType(FormulaValidationContext cxt,
			FunctionNode functionNode,
			String name, ExpressionNode[] args) throws FormulaException
	{
		Object preferredException = null;
		FormulaFunction functionWithException = null;
		FormulaFunction[] localFunctions = getLocalFunctions(cxt, name);
		FormulaFunction[] functions = localFunctions;
		try {
			FormulaFunction[] globalFunctions = functionManager.getFormulaFunction(name);
			if (localFunctions != null && localFunctions.length > 0) {
				functions = (FormulaFunction[])ArrayUtils.add(localFunctions, globalFunctions);
			}
			else {
				functions = globalFunctions;
			}
		}
		catch (FormulaException fe) {
			if (localFunctions.length == 0) {
				throw fe;
			}
		}
		
		if (functions.length > 1)
		{
			// With several overloads, compute the return types of all arguments first
			for (int i = 0; i < args.length; i++) {
				cxt.getReturnType(args[i]);				
			}
		}
		
		List matches = new ArrayList();
		// Tells each candidate whether it is the only one, so it can adjust its checking or its
		// messages.
		boolean singleFunction = (functions.length == 1);
		for (int i = 0; i < functions.length; i++)
		{
			FormulaFunction function = functions[i];
			try
			{
				FunctionInvocationInfo functionInvocationInfo = new FunctionInvocationInfo(function);
				functionInvocationInfo.setSingleFunction(singleFunction);
				function.getFunctionReturnType(cxt,
						args, functionInvocationInfo);
				// A candidate signals a mismatch either by setting an error on the info or by
				// throwing; both outcomes feed the same "best error" choice.
				String error = functionInvocationInfo.getError();
				if (error == null) {
					functionInvocationInfo.setFunction(function);
					matches.add(functionInvocationInfo);
				}
				else {
					// A string error has no accuracy of its own. It replaces the kept error only
					// when none is kept yet, the kept one came from a StaticMethodFunction, or the
					// kept FormulaException has a negative accuracy. For example, a kept exception
					// with accuracy -1 is replaced, but one with 0.5 from another function type is
					// not.
					double preferredExceptionMatchAccuracy = preferredException instanceof FormulaException ? 
							((FormulaException)preferredException).getMatchAccuracy() : 0;
					if (functionWithException == null || functionWithException instanceof StaticMethodFunction || 
							preferredExceptionMatchAccuracy < 0) {
						preferredException = error;
						functionWithException = function;
					}						
				}
			}
			catch (UndefinedVariableException fe)
			{
				// Thrown straightaway instead of gathering all messages.
				throw fe;
			}
			catch (FormulaException fe)
			{
				// Keep the most accurate exception; one coming from a static method
				// is replaced by any later one.
				double preferredExceptionMatchAccuracy = preferredException instanceof FormulaException ? 
						((FormulaException)preferredException).getMatchAccuracy() : 0;
				if (functionWithException == null || functionWithException instanceof StaticMethodFunction || 
						preferredExceptionMatchAccuracy < fe.getMatchAccuracy()) {
					preferredException = fe;
					functionWithException = function;
				}
			}
		}
		// The first successful candidate in array order wins. Its info is stored on the node so
		// code generation can skip a second resolution.
		if (matches.size() > 0) {
			if (matches.size() > 1) {
				// When several candidates match but none is a CartridgeFunction, the first one is
				// used without a warning.
				if (hasUserFunction(matches)) {
					// Multiple overloads match, at least one of them a cartridge function.
					cxt.addWarning(new FormulaWarning(functionNode.getStartLocation(), 
							"Ambiguous method call to function " + functionNode.getName()));
				}
			}
			FunctionInvocationInfo functionInvocationInfo = (FunctionInvocationInfo)matches.get(0);
			functionNode.setFunctionInvocationInfo(functionInvocationInfo);
			return functionInvocationInfo.getReturnType();
		}
		else {
			if (preferredException instanceof String) {
				// Wrapping the string lets both error forms go through the same overload message
				// handling below.
				preferredException = new FormulaFunctionException((String)preferredException);
			}
			if (preferredException instanceof FormulaFunctionException) {
				handleFormulaFunctionException((FormulaFunctionException)preferredException, 
						functions, name, args, cxt); 
			}
			throw (FormulaException)preferredException;	
		}
	}
	
	
	private boolean hasUserFunction(List matches) {
		for (int i = 0; i < matches.size(); i++) {
			FunctionInvocationInfo match = (FunctionInvocationInfo)matches.get(i);
			if (match.getFunction() instanceof CartridgeFunction) {
				return true;
			}
		}
		return false;
	}

	public String generateFunctionCode(FormulaContext cxt,
			FunctionNode functionNode, String name, ExpressionNode[] args) throws FormulaException
	{
		// A SetOperatorFunction is resolved again on every generation, even when the node already
		// holds a function.
		FormulaFunction computedFunction = functionNode.getFunction();
		if (computedFunction == null || computedFunction instanceof SetOperatorFunction) {
			// Return type has not yet been computed, or a SetOperatorFunction
			// resolves its overload again.
			getFunctionReturnType(cxt, functionNode, name, args);
			computedFunction = functionNode.getFunction();
		}

		Object retType = cxt.getReturnType(functionNode);
		FunctionInvocationInfo functionInvocationInfo = functionNode.getFunctionInvocationInfo();
		// A Function other than a ClosureBlock is instantiated for these argument expressions and
		// this return type before its code is generated.
		if (computedFunction instanceof Function && !(computedFunction instanceof ClosureBlock)) {
			cxt.instantiateFunction((Function)computedFunction, 
					args, retType);
		}
		// Falls back to an info built from the function and the context's return type when the
		// node carries none.
		if (functionInvocationInfo == null) {
			functionInvocationInfo = new FunctionInvocationInfo(computedFunction, retType);
		}
		return computedFunction.generate(cxt, args, functionInvocationInfo);	
	}
	
	private void handleFormulaFunctionException(
			FormulaFunctionException formulaFunctionException,
			FormulaFunction[] functions, String name, ExpressionNode[] args, 
			FormulaValidationContext cxt)
	{
		// The "none of the overloads match" text is added only when there were several candidates.
		// Marking the exception handled keeps a later pass with the same exception from adding it
		// again.
		if (functions.length > 1 && !formulaFunctionException.isHandled()) {
			String message = "None of the overloads match " +
				AbstractFormulaFunction.getMethodSignatureString(name, args, cxt) + ".";
			formulaFunctionException.setAdditionalMessage(message);
		}
		formulaFunctionException.setHandled(true);
	}


}
