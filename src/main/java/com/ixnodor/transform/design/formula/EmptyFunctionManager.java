/*
 * FunctionManager that holds no functions. Each array lookup returns a new empty array,
 * getRecentFunctions returns a new empty HashSet, and getFunctionByName returns null. prepare,
 * addRecentFunction and read do nothing. getFormulaFunction returns an empty array for an unknown
 * name rather than throwing, so callers that rely on the exception to detect a missing function
 * will not see one.
 */
package com.ixnodor.transform.design.formula;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class EmptyFunctionManager implements FunctionManager {

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#prepare()
	 */
	public void prepare() {
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getAllFunctions()
	 */
	public FunctionConfig[] getAllFunctions() {
		// A fresh zero-length array is returned on each call, so no array instance is shared
		// between callers.
		return new FunctionConfig[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getCategories()
	 */
	public String[] getCategories() {
		return new String[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getFunctionList(java.lang.String)
	 */
	public FunctionConfig[] getFunctionList(String category) {
		return new FunctionConfig[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getFormulaFunctionList(java.lang.String)
	 */
	public FormulaFunction[] getFormulaFunctionList(String functionName) throws FormulaException {
		return new FormulaFunction[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getFormulaFunction(java.lang.String)
	 */
	public FormulaFunction[] getFormulaFunction(String functionName) throws FormulaException {
		// Although declared to throw FormulaException, this never throws; an unknown name yields
		// an empty result.
		return new FormulaFunction[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getFunctionByName(java.lang.String)
	 */
	public FunctionConfig getFunctionByName(String functionName) {
		// This is the one lookup that returns null rather than an empty container, so callers must
		// check for null.
		return null;
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getFunctionsByName(java.lang.String)
	 */
	public FunctionConfig[] getFunctionsByName(String functionName) {
		return new FunctionConfig[0];
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#addRecentFunction(com.ixnodor.transform.design.formula.FunctionConfig)
	 */
	public void addRecentFunction(FunctionConfig recent) {

	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#getRecentFunctions()
	 */
	public Set getRecentFunctions() {
		// Each call returns a new set; anything a caller adds to it is not kept, and
		// addRecentFunction records nothing either.
		return new HashSet();
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManager#read(java.lang.String)
	 */
	public void read(String fileName) throws IOException {

	}

}
