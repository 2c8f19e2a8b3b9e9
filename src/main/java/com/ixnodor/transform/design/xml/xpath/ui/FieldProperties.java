/*
 * Holds one int option that says how a field's location is built, with a protected clone for
 * copies.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

/**
 * How the location path of a field is made, as used by FieldManager.setAsLocation: relative to
 * the nearest anchor, or absolute. A shallow clone is enough, the only state being the option.
 */
public class FieldProperties implements Cloneable {
	public static final int LOCATION_RELATIVE_TO_ANCHOR = 1;
	public static final int LOCATION_ABSOLUTE_PATH = 10;
	/**
	 * Starts as LOCATION_RELATIVE_TO_ANCHOR.
	 */
	int option = LOCATION_RELATIVE_TO_ANCHOR;

	public FieldProperties() {
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		// Any int is stored; only 1 and 10 have named meanings here.
		this.option = option;
	}

	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, since the class implements Cloneable.
			throw new InternalError("");
		}
	}
}
