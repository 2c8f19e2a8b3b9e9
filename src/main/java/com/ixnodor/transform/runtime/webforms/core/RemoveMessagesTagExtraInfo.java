/*
 * Declares a String scripting variable, named by id, that holds the deletion message after the tag
 * ends. This happens only for page scope with a set, literal id.
 */
package com.ixnodor.transform.runtime.webforms.core;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RemoveMessagesTagExtraInfo extends TagExtraInfo{
	public VariableInfo[] getVariableInfo(TagData data){
		if(WebFormCoreTagSupport.isShouldBindId(data,"id")){
			if(data.getId()!= null) {
				VariableInfo vinfo = new VariableInfo(data.getId(),
						"java.lang.String",
						true,
						VariableInfo.AT_END);
				return new VariableInfo[] {vinfo};
			}
		}
		return super.getVariableInfo(data);
	}

}
