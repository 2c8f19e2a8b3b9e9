/*
 * Marks a fields format as FAST, adding nothing to FieldsFormat but the type itself and its serial
 * version.
 */
package com.ixnodor.transform.design.fast;

import com.ixnodor.transform.design.FieldsFormat;

/**
 * The fields of a FAST message template.
 */
public class FastFieldsFormat extends FieldsFormat {

	public FastFieldsFormat(String name) {
		super(name);
	}

	private static final long serialVersionUID = 1L;
}
