/*
 * Declares a NormalizedObject scripting variable named by id, available after the tag ends,
 * matching the updated object that UpdateTag binds. This happens only for page scope with a set,
 * literal id.
 */
package com.ixnodor.transform.runtime.webforms.core;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class UpdateTagExtraInfo extends TagExtraInfo{
	public VariableInfo[] getVariableInfo(TagData data){
		if(WebFormCoreTagSupport.isShouldBindId(data,"id")){
			VariableInfo vinfo = new VariableInfo(data.getId(),
													"com.ixnodor.transform.runtime.NormalizedObject",
													true,
													VariableInfo.AT_END);
			return new VariableInfo[] {vinfo};
		}
		return super.getVariableInfo(data);
	}

}
