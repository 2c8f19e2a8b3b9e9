package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;

import java.util.List;

/**
 * This is an implementation of a FunctionManager that gathers functions from the function definitions of a
 * Cartridge. The functions are not backed by a file.
 */
public class CartridgeFunctionManager extends FunctionManagerImpl {

	Cartridge cartridge;

	/**
	 * Boolean to indicate whether the cartridge was prepared by invoking the prepare method atleast once.
	 */
	boolean prepared = false;

	/**
	 * Time cache to ensure that the functions are rechecked for modification.
	 */
	long lastModifiedCheckTime = -1l;

	/**
	 * Number of milliseconds before which the cartridge shall not recheck the functions for modiification.
	 */
	private static final int RECHECK_INTERVAL = 500;

	/**
	 * Construtor based on the <code>Cartridge</code>
	 * 
	 * @param cartridge
	 */
	public CartridgeFunctionManager(Cartridge cartridge) {
		super();
		this.cartridge = cartridge;
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManagerImpl#getFormulaFunction(java.lang.String)
	 */
	public FormulaFunction[] getFormulaFunction(String functionName) throws FormulaException {
		FormulaFunction[] functions = null;
		functions = super.getFormulaFunction(functionName);
		return functions;
	}

	FunctionConfig[] getFunctions(List functionDefs) {
		FunctionConfig[] functions = new FunctionConfig[functionDefs.size()];
		for (int i = 0; i < functionDefs.size(); i++) {
			FormulaFunctionDef functionDef = (FormulaFunctionDef) functionDefs.get(i);
			functions[i] = functionDef.getFunctionConfig();
		}
		return functions;
	}

	/**
	 * Every call resets the timer, so calls that keep arriving under 500 ms apart keep returning
	 * false.
	 */
	synchronized boolean shouldRecheckModified() {
		long oldTime = lastModifiedCheckTime;
		lastModifiedCheckTime = System.currentTimeMillis();
		if (lastModifiedCheckTime - oldTime < RECHECK_INTERVAL) {
			return false;
		}
		return true;
	}

	/**
	 * prevCheckTime starts at 0 and is first set here, so the first check after the initial load
	 * reports a change for any def with a positive modification time.
	 */
	boolean isFunctionsModified(List allFunctionDefs) {
		if (prevFuncDefSize != allFunctionDefs.size()) {
			return true;
		}
		long prevTime = prevCheckTime;
		// Taken before the scan, so a def modified during the scan is caught on the next check.
		prevCheckTime = System.currentTimeMillis();
		for (int i = 0; i < allFunctionDefs.size(); i++) {
			FunctionDef functionDef = (FunctionDef) allFunctionDefs.get(i);
			if (functionDef.lastModified() > prevTime) {
				return true;
			}
			if (functionDef.isNodeModified()) {
				return true;
			}
		}
		return false;
	}

	private int prevFuncDefSize;

	private long prevCheckTime;

	private static final String FUNCTION_DEF_FOLDER_NAME = "Function Definitions";

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionManagerImpl#prepare()
	 */
	public synchronized void prepare() {
		// After the first load, definitions are listed again only when 500 ms have passed since
		// the previous call.
		if (!prepared || shouldRecheckModified()) {
			List allFunctionDefs = getAllFunctionDefs();
			if (!prepared || isFunctionsModified(allFunctionDefs)) {
				// Resync all the functions from the function definitions.
				super.clearAll();
				addFunctions(getFunctions(allFunctionDefs));
				prevFuncDefSize = allFunctionDefs.size();
			}
		}
		// Set even when nothing reloaded; setPrepared(false) forces a full reload on the next
		// call.
		prepared = true;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	private List getAllFunctionDefs() {
		// Entries are removed from this list, so getChildElements must return a list that supports
		// remove.
		List functionDefs = cartridge.getChildElements(FunctionDef.class);

		for (int i = 0; i < functionDefs.size(); i++) {
			FunctionDef funcDef = (FunctionDef) functionDefs.get(i);
			if (shouldExcludeFunction(funcDef)) {
				functionDefs.remove(funcDef);
				// Revisits the index that now holds the next element.
				i--;
			}
		}
		return functionDefs;
	}

	/**
	 * Excluded functions, and private functions of another root, are left out.
	 */
	private boolean shouldExcludeFunction(FunctionDef funcDef) {
		IDesignElement rootElement = cartridge;
		if (StandAloneElementHelper.isExcluded(funcDef)) {
			return true;
		}
		// A private def is visible only when its root ancestor is this cartridge.
		if (StandAloneElementHelper.isPrivate(funcDef) && rootElement != funcDef.getRootAncestor()) {
			return true;
		}
		return false;
	}

	private void addFunctions(FunctionConfig[] functionConfigs) {
		for (int i = 0; i < functionConfigs.length; i++) {
			super.addFunction(functionConfigs[i]);

		}
	}

}
