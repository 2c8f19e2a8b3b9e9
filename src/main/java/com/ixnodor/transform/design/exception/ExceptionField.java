package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.DesignerType;

/**
 * Represents an exceptional data field within a ExceptionFormat.
 */
public interface ExceptionField {
	/**
	 * Returns whether the field was inherited from the base exception
	 * format or not.
	 * @return Returns the inherited.
	 */
	public boolean isInherited();
	
	/**
	 * Sets the inherited property.
	 * @param inherited The inherited to set.
	 */
	public void setInherited(boolean inherited);

	/**
	 * Declared so code holding only an ExceptionField can read name and type; ExceptionDataField
	 * inherits both from NormalizedField.
	 */
	public String getName();
	public DesignerType getType();
}
