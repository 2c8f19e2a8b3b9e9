/*
 * Holds one integer anchor option, which starts as ANCHOR_MATCHES_TEXT. The option can be read,
 * replaced, or copied field by field through clone.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

public class AnchorProperties implements Cloneable {
	public static final int ANCHOR_MATCHES_TEXT = 1;
	public static final int ANCHOR_CONTAINS_TEXT = 2;
	public static final int ANCHOR_STARTS_WITH_TEXT = 3;
	public static final int ANCHOR_ABSOLUTE_PATH = 10;
	int option = ANCHOR_MATCHES_TEXT;
	public AnchorProperties() {
		
	}
	public int getOption() {
		return option;
	}
	public void setOption(int option) {
		this.option = option;
	}

	/**
	 * Object.clone makes a shallow field copy. Because the class implements Cloneable, the catch
	 * branch cannot be reached.
	 */
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("");
		}
	}
}
