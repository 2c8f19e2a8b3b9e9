package com.ixnodor.transform.design.formula;

import java.io.IOException;
import java.util.Set;

/**
 * Registry of function configurations, filled by read from config files.
 */
public interface FunctionManager {
	/**
	 * Name under which the factory caches the default manager.
	 */
	String FUNCTION_MANAGER_NAME = "Default";
	
	
	/**
	 * Called by FunctionContextImpl when it is constructed.
	 */
	void prepare();
	
	FunctionConfig[] getAllFunctions();
	
	String[] getCategories() ;
	
	FunctionConfig[] getFunctionList(String category);
	
	/**
	 * Returns the FormulaFunctions of the given category.
	 * @param category
	 * @throws FormulaException 
	 */
	FormulaFunction[] getFormulaFunctionList(String category) throws FormulaException;
	
	/**
	 * Returns the FormulaFunctions with the given name. It is possible that multiple functions 
	 * have the same name, in which case, they are multiple overloads for same 
	 * function name.
	 * @param opName
	 * @throws FormulaException 
	 */
	FormulaFunction[] getFormulaFunction(String opName) throws FormulaException;
	
	/**
	 * Not necessarily unique. In case of an overload, you can have multiple
	 * methods with the same name corresponding with different types of arguments.
	 * @param functionName
	 */
	FunctionConfig getFunctionByName(String functionName);
	
	/**
	 * Returns all FunctionConfig for given name.
	 * @param functionName
	 */
	FunctionConfig[] getFunctionsByName(String functionName);
	
	/**
	 * Moves the given function to the top of the internal list so that the function 
	 * manager can list it up on 
	 * top for UI suggestions.
	 * @param func
	 */
	void addRecentFunction(FunctionConfig func);
	
	/**
	 * Returns the recently used functions.
	 */
	Set getRecentFunctions();

	
	/**
	 * The factory calls this once per ".xml" file, in file-name order. An IOException is logged
	 * and the remaining files are still read.
	 */
	void read(String filePath) throws IOException;
}
