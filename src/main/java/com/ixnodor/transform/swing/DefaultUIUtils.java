/*
 * Empty IUIUtils implementation: setDocumentModel does nothing and both invokeScript variants
 * return null without running the script.
 */
package com.ixnodor.transform.swing;

import java.awt.Dialog;

public class DefaultUIUtils implements IUIUtils {

	public void setDocumentModel(Dialog dialog) {
	}

	@Override
	public Object invokeScript(ClassLoader cl, String script, String methodName, Object[] args) throws Exception {
		return null;
	}

	@Override
	public Object invokeScript(ClassLoader cl, String scriptType, String script, String methodName, Object[] args) throws Exception {
		return null;
	}

}
