/*
 * Adds FIX settings to a data field: a tag, an optional FIX type and two flags for raw data, all
 * set through setters with no checks between them.
 */
package com.ixnodor.transform.design.fix;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;

/**
 * A field of a FIX message: its tag number and its FIX type. Fields of type data, and the
 * length fields that precede them, carry raw bytes.
 */
public class FIXDataField extends DataField {
	/**
	 * Kept as a string; nothing here parses it as a number.
	 */
	private String tag;
	private FIXType fixType;
	/**
	 * Both flags start false and are set apart from each other.
	 */
	private boolean typeData;
	private boolean typeDataLength;

	public FIXDataField(String name, DesignerType type) {
		super(name, type);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public FIXType getFIXType() {
		return fixType;
	}

	public void setFIXType(FIXType fixType) {
		this.fixType = fixType;
	}

	public boolean isTypeData() {
		return typeData;
	}

	public void setTypeData(boolean typeData) {
		this.typeData = typeData;
	}

	public boolean isTypeDataLength() {
		return typeDataLength;
	}

	public void setTypeDataLength(boolean typeDataLength) {
		this.typeDataLength = typeDataLength;
	}

	private static final long serialVersionUID = 1L;
}
