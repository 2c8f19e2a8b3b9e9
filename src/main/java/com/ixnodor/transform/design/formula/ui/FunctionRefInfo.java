/*
 * A text reference that carries the FunctionConfig it points to. Its tooltip shows the function's
 * signature in bold blue HTML, then a CRLF, then the function description.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;

public class FunctionRefInfo extends TextRefInfo {
	
	private FunctionConfig functionConfig;
	
	public FunctionRefInfo(String text, FunctionConfig functionConfig){
		super(text);
		this.functionConfig = functionConfig;
	}

	public FunctionConfig getFunctionConfig() {
		return functionConfig;
	}
	
	public String getToolTipText() {
		String des = this.functionConfig.getDescription();
		String toRet = "<b><font color='blue'>" + functionConfig.getSignature()  + "</font></b>";
		toRet +=  "\r\n" + des;
		return toRet;
	}

}
