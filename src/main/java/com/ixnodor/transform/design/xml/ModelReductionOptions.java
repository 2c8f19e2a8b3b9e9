/*
 * Holds four flags that switch model-reduction steps on or off, each with a getter and a setter.
 * Only the flattening of repeating groups with a single child is on by default. DTDOptions keeps
 * one instance, which its clone leaves shared between copies.
 */
package com.ixnodor.transform.design.xml;

/* Placeholder data structure for all options related to model reduction. 
 * 
 */ 
public class ModelReductionOptions {
    public boolean isFlattenOptionalGroup() {
		return flattenOptionalGroup;
	}

	public void setFlattenOptionalGroup(boolean flattenOptionalGroup) {
		this.flattenOptionalGroup = flattenOptionalGroup;
	}

	public boolean isFlattenChoice() {
		return flattenChoice;
	}

	public void setFlattenChoice(boolean flattenChoice) {
		this.flattenChoice = flattenChoice;
	}

	public boolean isFlattenRepeatingGroupWithSingleChild() {
		return flattenRepeatingGroupWithSingleChild;
	}

	public void setFlattenRepeatingGroupWithSingleChild(
			boolean flattenRepeatingGroupWithSingleChild) {
		this.flattenRepeatingGroupWithSingleChild = flattenRepeatingGroupWithSingleChild;
	}

	public boolean isAllowNamedGroupFlattening() {
		return allowNamedGroupFlattening;
	}

	public void setAllowNamedGroupFlattening(boolean allowNamedGroupFlattening) {
		this.allowNamedGroupFlattening = allowNamedGroupFlattening;
	}

	boolean flattenChoice = false;
    boolean allowNamedGroupFlattening = false;
    boolean flattenOptionalGroup = false;
    boolean flattenRepeatingGroupWithSingleChild = true;
}
