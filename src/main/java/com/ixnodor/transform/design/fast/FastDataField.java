/*
 * Attaches one encoding option to a data field.
 */
package com.ixnodor.transform.design.fast;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;

/**
 * A field of a FAST template, with its encoding.
 */
public class FastDataField extends DataField {
	/**
	 * Each field starts with its own option, whose operator is NONE and whose type is null.
	 */
	private FastEncodingOption encodingOption = new FastEncodingOption();

	public FastDataField(String name, DesignerType type) {
		super(name, type);
	}

	public FastEncodingOption getEncodingOption() {
		return encodingOption;
	}

	/**
	 * Stores the given option itself, not a copy.
	 */
	public void setEncodingOption(FastEncodingOption encodingOption) {
		this.encodingOption = encodingOption;
	}

	private static final long serialVersionUID = 1L;
}
