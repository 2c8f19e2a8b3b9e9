/*
 * Holds one set of allowed enumeration values and the text it applies to. The value list is
 * created on the first addEnumeration call, so getAllowedValues returns null until then.
 */
package com.ixnodor.transform.design.swiftmx;

import java.util.ArrayList;
import java.util.List;

public class EnumerationInfo{

	private List allowedValues;
	String appliesTo;
	
	public List getAllowedValues() {
		return allowedValues;
	}
	
	public void addEnumeration(String value){
		if(allowedValues == null){
			allowedValues = new ArrayList();
		}
		allowedValues.add(value);
	}

	public String getAppliesTo() {
		return appliesTo==null?null:appliesTo;
	}

	public void setAppliesTo(String appliesTo) {
		this.appliesTo = appliesTo;
	}
	
	public String toString() {
		return "ENUM:"+appliesTo+"\n"+allowedValues;
	}
}
