package com.ixnodor.transform.design.xml.xpath.ui;

/**
 * Receives notifications when a field's value or view changes, or when a field or subfield is
 * created.
 */
public interface FieldValueListener {
	void onFieldValueChanged(FieldInfo fieldInfo);	
	void onFieldViewChanged(FieldInfo fieldInfo);	
	void onFieldCreated(FieldInfo fieldInfo);
	void onSubFieldCreated(FieldInfo fieldInfo);
}
