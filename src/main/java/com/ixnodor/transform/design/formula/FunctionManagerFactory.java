/*
 * Keeps one FunctionManager per name in a static table, created on first request. The "XPath" name
 * gets an XPathFunctionManagerImpl loaded from the designer config's "xpath" directory. Any other
 * name gets a FunctionManagerImpl loaded from its "formula" directory. Loading reads each ".xml"
 * file of the directory in name order, logging and skipping files that fail. createFunctionManager
 * builds an unregistered manager from any directory.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class FunctionManagerFactory {
    protected static final Log log = LogFactory.getLog("com.ixnodor.transform.design.formula");

	private final static String XML_EXTENSION = ".xml"; 
	public static final String XPATH_FUNCTION_MANAGER_NAME = "XPath";
	
	/**
	 * Replaces any existing entry; a later lookup under this name returns it as is, with no
	 * loading.
	 */
	public static void setFunctionManager(String name, FunctionManager fm) {
		functionManagers.put(name, fm);
	}
	
	public static FunctionManager getFunctionManager() {
		return getFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME);
	}
	
	public static FunctionManager getXPathFunctionManager() {
		return getFunctionManager(XPATH_FUNCTION_MANAGER_NAME);
	}
	
	/**
	 * Synchronized, so concurrent first requests for one name create and load a single manager.
	 */
	private static synchronized FunctionManager getFunctionManager(String name) {
		FunctionManager fm = (FunctionManager)functionManagers.get(name);
		if (fm == null) {
			if (name.equals(XPATH_FUNCTION_MANAGER_NAME)) {
				fm = new XPathFunctionManagerImpl();
				loadCartridgeXPathFunctionManager(fm);				
			}
			else {
				fm = new FunctionManagerImpl();
				loadCartridgeFunctionManager(fm);
			}
			functionManagers.put(name, fm);
		}
		return fm;
	}

	/**
	 * Returns a new manager on every call; it is not stored in the table.
	 */
	public static synchronized FunctionManager createFunctionManager(String path) {
		FunctionManagerImpl fm = new FunctionManagerImpl();
		loadFunctionManager(fm, path);
		return fm;
	}
	
	private static void loadCartridgeXPathFunctionManager(FunctionManager fm) {
		String configDirectory = HomeUtils.getConfig("designer");
		loadFunctionManager(fm, new File(configDirectory, "xpath").getPath());
	}

	private static void loadCartridgeFunctionManager(FunctionManager fm) {
		String configDirectory = HomeUtils.getConfig("designer");
		loadFunctionManager(fm, new File(configDirectory, "formula").getPath());
	}

	private static synchronized void loadFunctionManager(FunctionManager fm, String dirName) {
		File formualConfigDir = new File(dirName);
		// listFiles gives null for a missing path or a non-directory, and then the manager is left
		// with nothing read.
		File[] files = formualConfigDir.listFiles();
		if (files != null) {
			files = sortFilesByName(files); // sort on name so that order of reading is deterministic
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// The extension test is case-sensitive, so a file ending in ".XML" is skipped.
				if (file.getPath().endsWith(XML_EXTENSION)) {
					try {
						fm.read(file.getPath());
					} catch (IOException e) {
						log.error("Error reading formula config file " + file.getPath() + ". " + e.getMessage());
						log.debug("Stack Trace:", e);
					}
				}
			}
		}
	}
	private static File[] sortFilesByName(File[] files) {
		ArrayList list = new ArrayList(Arrays.asList(files));
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				File file1= (File)o1;
				File file2= (File)o2;
				// String.compareTo orders by character code, so "B.xml" is read before "a.xml".
				return file1.getName().compareTo(file2.getName());
			}
		});
		files = (File[]) list.toArray( new File[list.size()] );
		return files;
	}
	
	/**
	 * Hashtable rejects null keys and values, so registering a null manager or name throws.
	 */
	static Map functionManagers = new Hashtable();
}
