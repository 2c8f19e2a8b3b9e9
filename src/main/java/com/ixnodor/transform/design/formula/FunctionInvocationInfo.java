/*
 * Records the outcome of matching one call against one candidate FormulaFunction. The candidate
 * fills in the return type, an optional hint or an error text, and the resolved info is then kept
 * on the FunctionNode for code generation.
 */
package com.ixnodor.transform.design.formula;

public class FunctionInvocationInfo
{
	Object returnType;
	FormulaFunction function;
	Object hint;
	/**
	 * A null error after getFunctionReturnType means the candidate accepted the arguments.
	 */
	String error;
	boolean singleFunction;

	public FunctionInvocationInfo(FormulaFunction function)
	{
		super();
		this.function = function;
	}

	public FunctionInvocationInfo(FormulaFunction function, Object returnType)
	{
		super();
		this.function = function;
		this.returnType = returnType;
	}

	public void setReturnType(Object returnType)
	{
		this.returnType = returnType;
	}
	
	public Object getReturnType()
	{
		return returnType;
	}

	public FormulaFunction getFunction()
	{
		return function;
	}

	public void setFunction(FormulaFunction function)
	{
		this.function = function;
	}

	public Object getHint()
	{
		return hint;
	}

	public void setHint(Object hint)
	{
		this.hint = hint;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Returns true if there was only one function for the purposes of
	 * overload resolution.
	 */
	public boolean isSingleFunction() {
		return singleFunction;
	}
	
	/**
	 * Package-private, so only the overload resolution in this package sets the flag.
	 */
	void setSingleFunction(boolean singleFunction) {
		this.singleFunction = singleFunction;
	}
}
