/*
 * Base of the format tree nodes; subclasses supply the valid formats and the text. index,
 * fieldName and association are plain state set from outside and kept when a node is serialized.
 * additionalData is transient, so it comes back null after deserialization and must be filled
 * again.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import java.io.Serializable;

/**
 * One node of a parsed SWIFT field format ("4!a2!a2!c[3!c]"): a simple spec such as "3!a", a
 * separator, a sign, or a compound of these. A node that stands for a subfield gets its position
 * (index, -1 while unassigned) and name, and the code that uses it may associate an object with
 * it and cache data on it.
 */
public abstract class FormatSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no slot; GenericSwiftOptionParser.put drops any value whose index is below 1.
	 */
	private int index = -1;
	private String fieldName;
	private Object association;
	private transient Object additionalData;

	/** The specs a value may take here, each one alone. */
	public abstract FormatSpec[] getValidFormats();

	/** The format text of this node, as it is written in a field's format. */
	public abstract String getFormatText();

	/** Optional nodes are written in brackets; a plain node is never optional. */
	public boolean isOptional() {
		return false;
	}

	/**
	 * Does nothing here, so on a node that does not override it, isOptional stays false whatever
	 * is passed.
	 */
	public void setOptional(boolean optional) {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getAssociation() {
		return association;
	}

	public void setAssociation(Object association) {
		this.association = association;
	}

	public Object getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(Object additionalData) {
		this.additionalData = additionalData;
	}

	public String toString() {
		return getFormatText();
	}
}
