/*
 * Adds a tag string to a data section; the tag is null until set.
 */
package com.ixnodor.transform.design.fix;

import com.ixnodor.transform.design.DataFieldSection;

/**
 * A repeating group of a FIX message; its tag is that of the field counting the repetitions.
 */
public class FIXDataFieldSection extends DataFieldSection {
	private String tag;

	/**
	 * Passes only the name; the format the section gets is left to DataFieldSection.
	 */
	public FIXDataFieldSection(String name) {
		super(name);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private static final long serialVersionUID = 1L;
}
