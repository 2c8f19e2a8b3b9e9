/*
 * Adds an inherited flag to a data section, so that exception formats can tell their own sections
 * from those taken over from the base format.
 */
package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;

/**
 * A section within an ExceptionFormat. Like ExceptionDataField, it records whether it was
 * inherited from the base exception format. Its own fields are held in an ExceptionFormat, so
 * they are exception fields too.
 */
public class ExceptionSection extends DataFieldSection implements ExceptionField {
	/**
	 * Whether the section is inherited from the base exception format.
	 */
	boolean inherited;

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a fresh ExceptionFormat with the section's name to hold its fields; inherited starts
	 * false.
	 */
	public ExceptionSection(String name) {
		super(name, new ExceptionFormat(name));
	}

	/**
	 * Uses the given format as it is; only the other constructor makes an ExceptionFormat.
	 */
	public ExceptionSection(String name, DataFormat df) {
		super(name, df);
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}
}
