/*
 * A comparison setting naming a flow. It counts as set when the flow name is non-empty, and merge
 * keeps this object when it is set, otherwise the other object.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

public class CustomComparisonOption implements Serializable{

	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	String flowName;
	public boolean hasSetting() {
		return hasSetting(this);
	}
	public CustomComparisonOption merge(
			CustomComparisonOption customComparisonOption) {
		if (hasSetting()){
			return this;
		}
		return customComparisonOption;
	}
	/**
	 * Dereferences its argument, so a null option throws NullPointerException.
	 */
	public static boolean hasSetting(
			CustomComparisonOption customComparisonOption) {
		return StringUtils.isNotEmpty(customComparisonOption.getFlowName());
	}
}
