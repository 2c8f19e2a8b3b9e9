package com.ixnodor.transform.swing;

import java.awt.Dialog;

/**
 * IUIUtils interface to access some browser specific functionalities such as setDocumentModel 
 */

public interface IUIUtils {
	public void setDocumentModel(Dialog dialog);
	/**
	 * Both invokeScript overloads pass any failure to the caller as a checked Exception.
	 */
	public Object invokeScript(ClassLoader cl, String ctorClassName, String browserName, Object[] params) throws Exception;
	public Object invokeScript(ClassLoader cl, String ctorClassName, String functionName, String browserName, Object[] params) throws Exception;
}
