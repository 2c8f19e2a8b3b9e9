package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.DesignerType;

/**
 * A resource field is a field that has internationalization behavior associated with it.
 * 
 */
public interface ResourceField {

	/**
	 * Implemented by ResourceSection and, through ResourceValueField, by resource data and message
	 * fields.
	 */
	String getName();

	String getDescription();

	String getQualifiedName();

	DesignerType getType();

}
