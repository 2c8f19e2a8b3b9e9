/*
 * Holds one ignore rule for text comparison, which MaskedText applies: a regex, a description, an
 * enabled flag, and whether a match blanks the whole line.
 */
package com.ixnodor.transform.util.diff;

import java.io.Serializable;

/**
 * A regular expression whose matches a text comparison ignores. With forceLineUnChanged, a line
 * holding a match counts as unchanged as a whole.
 */
public class MaskExpression implements Cloneable, Serializable {

	private String regex;
	private String description;
	/**
	 * New expressions start enabled. MaskedText skips disabled expressions and those whose regex
	 * is null or empty.
	 */
	private boolean enabled = true;
	private boolean forceLineUnChanged;

	public MaskExpression(String regex, boolean forceLineUnChanged) {
		this.regex = regex;
		this.forceLineUnChanged = forceLineUnChanged;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isForceLineUnChanged() {
		return forceLineUnChanged;
	}

	public void setForceLineUnChanged(boolean forceLineUnChanged) {
		this.forceLineUnChanged = forceLineUnChanged;
	}

	/**
	 * Makes a shallow copy; every field is a string or a boolean, so the copy can be changed on
	 * its own. InternalError covers a case that cannot occur, since the class is Cloneable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
