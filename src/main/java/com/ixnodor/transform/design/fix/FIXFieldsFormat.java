/*
 * Marks a fields format as FIX, adding nothing to FieldsFormat but the type itself and its serial
 * version.
 */
package com.ixnodor.transform.design.fix;

import com.ixnodor.transform.design.FieldsFormat;

/**
 * The fields of a FIX message: its standard header, body and standard trailer.
 */
public class FIXFieldsFormat extends FieldsFormat {

	public FIXFieldsFormat(String name) {
		super(name);
	}

	private static final long serialVersionUID = 1L;
}
