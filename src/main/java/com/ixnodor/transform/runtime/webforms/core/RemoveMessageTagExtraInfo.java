/*
 * Declares a String scripting variable named by id, available after the tag ends. This happens
 * only when isShouldBindId approves: page scope, and an id that is set and is not a request-time
 * expression.
 */
package com.ixnodor.transform.runtime.webforms.core;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RemoveMessageTagExtraInfo extends TagExtraInfo{
	public VariableInfo[] getVariableInfo(TagData data){
		if(WebFormCoreTagSupport.isShouldBindId(data,"id")){
			VariableInfo vinfo = new VariableInfo(data.getId(),
						"java.lang.String",
						true,
						VariableInfo.AT_END);
			return new VariableInfo[] {vinfo};
		}
		return super.getVariableInfo(data);
}
}
