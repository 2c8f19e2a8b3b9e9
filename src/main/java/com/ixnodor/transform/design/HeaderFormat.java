/*
 * A DataFormat for headers that creates plain DataField objects and reports the header format type
 * by default.
 */
package com.ixnodor.transform.design;

/**
 * The header part of a fields format, before its record data and trailer.
 */
public class HeaderFormat extends DataFormat {
	public HeaderFormat(String name) {
		super(name);
	}

	/**
	 * Plain DataField, unlike normalized formats, which create NormalizedField.
	 */
	public DataField createField(String name, DesignerType type) {
		return new DataField(name, type);
	}

	/**
	 * Fills in the type name on first read when no format type has been set.
	 */
	public String getFormatType() {
		// The default is written into the field, so later reads return the stored value without
		// reaching this branch.
		if (formatType == null) {
			formatType = HEADER_FORMAT_TYPE;
		}
		return formatType;
	}

	private static final long serialVersionUID = 1L;
}
