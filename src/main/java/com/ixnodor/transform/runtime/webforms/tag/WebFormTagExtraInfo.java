/*
 * Declares the scripting variables errors and completed as Boolean and formpages and formpage as
 * Integer, each newly declared and visible only in the tag body, matching page attributes
 * WebFormTag binds.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WebFormTagExtraInfo extends TagExtraInfo {
	
	private static final String JAVA_LANG_BOOLEAN = "java.lang.Boolean";
	private static final String JAVA_LANG_INTEGER = "java.lang.Integer";
	
	/**
	 * The tag data is not consulted; every use gets the same four variables.
	 */
	public VariableInfo[] getVariableInfo(TagData data) {
	
        VariableInfo varInfo1 = new VariableInfo("errors",JAVA_LANG_BOOLEAN, true, VariableInfo.NESTED);
        VariableInfo varInfo2 = new VariableInfo("completed",JAVA_LANG_BOOLEAN, true, VariableInfo.NESTED);
        VariableInfo varInfo3 = new VariableInfo("formpages",JAVA_LANG_INTEGER, true, VariableInfo.NESTED);
        VariableInfo varInfo4 = new VariableInfo("formpage",JAVA_LANG_INTEGER, true, VariableInfo.NESTED);

        return new VariableInfo[] { varInfo1, varInfo2, varInfo3, varInfo4 };
	}
}
