/*
 * Describes the fields of a nested format: name, optionality, cloning and the referenced type.
 */
package com.ixnodor.transform.design;

public interface NestedField {
	public String getName();
	public boolean isOptional();
	public void setOptional(boolean optional);	
	public Object clone();
	
	public String getDetailedFieldType();
	public DesignerType getOrginalFieldType();
	}
