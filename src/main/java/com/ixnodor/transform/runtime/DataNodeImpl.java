/*
 * Presents one field of a DataObject as a node whose type, value and Variant are read live from
 * the object at the index held in fieldMetaInfo. Two nodes are equal only when they refer to the
 * same object and the same FieldMetaInfo instance.
 */
package com.ixnodor.transform.runtime;

public class DataNodeImpl implements DataNode {

	DataObject obj;
	FieldMetaInfo fieldMetaInfo;
	
	public DesignerType getType() {
		return obj.getFieldDesignerType(fieldMetaInfo.getIndex());
	}

	public Object getValue() {
		return obj.getField(fieldMetaInfo.getIndex());
	}

	public Variant getVariant() {
		Object value = obj.getField(fieldMetaInfo.getIndex());
		return new VariantGeneric(value, getType());
	}
	
	public boolean equals(DataNode node) {
		if (node instanceof DataNodeImpl) {
			DataNodeImpl otherNode = (DataNodeImpl) node;
			if (obj == otherNode.obj && fieldMetaInfo == otherNode.fieldMetaInfo) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object node) {
		return node instanceof DataNode && equals((DataNode) node);
	}
	
	/**
	 * Combines both hash codes, so nodes that are equal by reference hash alike.
	 */
	public int hashCode() {
		return obj.hashCode() * 31 + fieldMetaInfo.hashCode();
	}

}
