package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.CaseInsensitiveComparator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class which implements the functionality of <code>FunctionManager</code>.
 * It is abstract as child classes are supposed to workout the way to create
 * list of Functions.
 */
public abstract class AbstractFunctionManager implements FunctionManager {
	/**
	 * Keys compare ignoring case, so every overload of a name, whatever its case, lands in one
	 * list in insertion order.
	 */
	Map functionTable = new TreeMap(CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER);

	/**
	 * Category keys use natural, case-sensitive order, so "Math" and "math" are separate
	 * categories.
	 */
	TreeMap categoryTable = new TreeMap();

	Set recentFunctions = new HashSet();

	/**
	 * Orders by name ignoring case, then by hash code, so a TreeSet keeps distinct configs that
	 * share a name; two configs merge only when their hash codes are also equal.
	 */
	static Comparator FUNCTION_CONFIG_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			FunctionConfig f1 = (FunctionConfig) o1;
			FunctionConfig f2 = (FunctionConfig) o2;
			int val = f1.getName().compareToIgnoreCase(f2.getName());
			if (val == 0) {
				val = f1.hashCode() - f2.hashCode();
			}
			return val;
		}
	};

	/**
	 * Add the FunctionConfig to be stored in the FunctionManager.
	 * 
	 * @param config
	 *            the specified function config.
	 */
	synchronized protected void addFunction(FunctionConfig config) {
		List functionList = (List) functionTable.get(config.getName());
		if (functionList == null) {
			functionList = new ArrayList();
			functionTable.put(config.getName(), functionList);
		}
		functionList.add(config);

		// A config with a null category is reachable by name only, never through getFunctionList.
		String category = config.getCategory();
		if (category != null) {
			List categoryFunctions = (List) categoryTable.get(category);
			if (categoryFunctions == null) {
				categoryFunctions = new ArrayList();
				categoryTable.put(category, categoryFunctions);
			}
			categoryFunctions.add(config);
		}
	}

	/**
	 * Remove functions in the category.
	 * 
	 * @param category
	 *            function category.
	 */
	synchronized public void removeFunctions(String category) {
		List categoryFunctions = (List) categoryTable.get(category);
		if (categoryFunctions != null) {
			int length = categoryFunctions.size();
			for (int i = 0; i < length; i++) {
				FunctionConfig config = (FunctionConfig) categoryFunctions.get(i);
				// The whole name entry is dropped, so same-named configs filed under other
				// categories also vanish from name lookups.
				functionTable.remove(config.getName());
			}
			categoryTable.remove(category);
		}
	}

	/**
	 * Get all the functions.
	 * 
	 * @return all functions.
	 */
	public synchronized FunctionConfig[] getAllFunctions() {
		List allFunctions = new ArrayList();
		for (Iterator it = functionTable.values().iterator(); it.hasNext();) {
			List functionList = (List) it.next();
			allFunctions.addAll(functionList);
		}
		// Order is case-insensitive name order, then insertion order within one name.
		return (FunctionConfig[]) allFunctions.toArray(new FunctionConfig[allFunctions.size()]);
	}

	private void sortFunctions(List functions) {
		Collections.sort(functions, new Comparator() {
			public int compare(Object o1, Object o2) {
				FunctionConfig config1 = (FunctionConfig) o1;
				FunctionConfig config2 = (FunctionConfig) o2;
				return config1.getName().compareToIgnoreCase(config2.getName());
			}
		});
	}

	/**
	 * Sort the functions of every category by name.
	 */
	synchronized protected void sortAll() {
		// Only category lists are sorted; the per-name lists in functionTable keep insertion
		// order.
		for (Iterator it = categoryTable.values().iterator(); it.hasNext();) {
			List functions = (List) it.next();
			sortFunctions(functions);
		}
	}

	/**
	 * Get an array of all <code>FormulaFunction</code>s with the specified
	 * name.
	 * 
	 * @param functionName
	 *            The specified function name.
	 * @return an array of <code>FormulaFunction</code>s, empty if there is no
	 *         function with the name.
	 * @throws FormulaException
	 *             If a function cannot be obtained.
	 */
	public synchronized FormulaFunction[] getFormulaFunctionList(String functionName) throws FormulaException {

		List functionList = (List) functionTable.get(functionName);
		if (functionList != null) {
			int length = functionList.size();
			FormulaFunction[] functions = new FormulaFunction[length];

			for (int i = 0; i < length; i++) {
				FunctionConfig config = (FunctionConfig) functionList.get(i);
				functions[i] = config.getFormulaFunction();
			}
			return functions;
		} else {
			return FormulaFunction.FORMULA_FUNCTION_EMPTY_ARRAY;
		}
	}

	/**
	 * Get an array of all <code>FormulaFunction</code>s with the specified
	 * name.
	 * 
	 * @param functionName
	 *            The specified function name.
	 * @return an array of <code>FormulaFunction</code>s.
	 * @throws FormulaException
	 *             If there is no function with the name.
	 */
	public synchronized FormulaFunction[] getFormulaFunction(String functionName) throws FormulaException {

		FormulaFunction[] functions = getFormulaFunctionList(functionName);
		if (functions == null || functions.length == 0) {
			throw new FormulaException("No function with name " + functionName);
		}

		return functions;
	}

	/**
	 * @return the arrays of category.
	 */
	public synchronized String[] getCategories() {
		Set cats = categoryTable.keySet();
		Set allSet = new TreeSet();
		allSet.addAll(cats);
		return (String[]) allSet.toArray(new String[allSet.size()]);

	}

	private final static FunctionConfig[] EMPTY_FUNCTION_CONFIG = new FunctionConfig[0];

	public synchronized FunctionConfig[] getFunctionList(String category) {
		FunctionConfig[] toRet = null;

		List functionList = (List) categoryTable.get(category);
		if (functionList == null) {
			toRet = EMPTY_FUNCTION_CONFIG;
		} else {
			toRet = (FunctionConfig[]) functionList.toArray(new FunctionConfig[functionList.size()]);
		}
		return toRet;
	}

	public synchronized FunctionConfig getFunctionByName(String functionName) {
		List functionList = (List) functionTable.get(functionName);
		if (functionList == null || functionList.size() == 0) {
			return null;
		} else {
			// This is the first config added under the name, since these lists are never sorted.
			return (FunctionConfig) functionList.get(0);
		}
	}

	public synchronized FunctionConfig[] getFunctionsByName(String functionName) {
		List functionList = (List) functionTable.get(functionName);
		if (functionList == null || functionList.size() == 0) {
			return EMPTY_FUNCTION_CONFIG;
		} else {
			return (FunctionConfig[]) functionList.toArray(new FunctionConfig[functionList.size()]);
		}
	}

	/**
	 * Add to recent
	 */
	public synchronized void addRecentFunction(FunctionConfig recent) {
		if (recent != null) {
			recentFunctions.add(recent);
		}
	}

	/**
	 * Get recent.
	 */
	public synchronized Set getRecentFunctions() {
		Set set = new TreeSet(FUNCTION_CONFIG_COMPARATOR);
		set.addAll(recentFunctions);
		return set;
	}

	/**
	 * recentFunctions is left as is, so recent entries survive a reload.
	 */
	protected synchronized void clearAll() {
		functionTable.clear();
		categoryTable.clear();
	}

	/**
	 * Concatenate two arrays of the same component type; a null array yields
	 * the other one.
	 */
	static Object mergeArrays(Object arr1, Object arr2) {
		if (arr1 == null) {
			return arr2;
		}
		if (arr2 == null) {
			return arr1;
		}

		int len1 = Array.getLength(arr1);
		int len2 = Array.getLength(arr2);
		int totalLength = len1 + len2;

		Class arrClass = arr1.getClass().getComponentType();
		Object toRet = Array.newInstance(arrClass, totalLength);

		System.arraycopy(arr1, 0, toRet, 0, len1);
		System.arraycopy(arr2, 0, toRet, len1, len2);
		return toRet;
	}

}
