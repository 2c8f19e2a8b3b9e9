/*
 * Holds the settings for a text comparison and lets a child set of settings be combined with a
 * parent set. Object-typed fields use null for "not set", so merge can take each value from this
 * object when set and from the parent otherwise, while the is... accessors turn null into false.
 * The white-space mode is a single string that the four isIgnoreWhiteSpace... checks match against
 * the constants below, and mask expressions collect in a list through the add methods.
 */
package com.ixnodor.transform.util.diff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiffOptions implements Cloneable,Serializable {
	/**
	 * These strings are the only values the isIgnoreWhiteSpace... checks recognise; any other
	 * string, or null, makes all four of them return false.
	 */
	public static final String IGNORE_WHITE_SPACE_START_LINE = "Ignore at start of lines";
	public static final String IGNORE_WHITE_SPACE_END_LINE = "Ignore at end of lines";
	public static final String IGNORE_WHITE_SPACE_START_END_LINE = "Ignore at stand and end of lines";
	public static final String IGNORE_WHITE_SPACE = "Ignore all";
	public static final String IGNORE_WHITE_SPACE_NOT = "Do not Ignore";
	
	/**
	 * Null means the white-space mode is unset, which lets merge take the parent's mode instead.
	 */
	String ignoreWhiteSpace;
	Boolean ignoreCharacterCase;
	Boolean ignoreLineEnding;
	/**
	 * Starts empty rather than null, so hasSetting, merge and the add methods can use it without a
	 * null check unless a caller passes null to setMaskExpressionList.
	 */
	List maskExpressionList = new ArrayList();
	boolean binary;
	String defaultEncoding;
	Boolean autoDetectEncoding;
	
	public static boolean hasSetting(DiffOptions diffOptions) {
		return (diffOptions != null) && diffOptions.hasSetting();
    }
	
	/**
	 * binary, defaultEncoding and autoDetectEncoding are not counted here, so options holding only
	 * those values report no setting.
	 */
	public boolean hasSetting() {
		return ((ignoreWhiteSpace != null) ||
				(ignoreCharacterCase != null) ||
				(ignoreLineEnding != null) ||
				(maskExpressionList.size()>0)
			   );
    }
	
	public void setIgnoreWhiteSpace(String ignoreWhiteSpace) {
		this.ignoreWhiteSpace = ignoreWhiteSpace;
	}
	public boolean isIgnoreCharacterCase() {
		return toBoolean(ignoreCharacterCase);
	}
	private static boolean toBoolean(Boolean b) {
		return b == null ? false : b.booleanValue(); 
	}
	public void setIgnoreCharacterCase(Boolean ignoreCharacterCase) {
		this.ignoreCharacterCase = ignoreCharacterCase;
	}
	public void setIgnoreCharacterCase(boolean ignoreCharacterCase) {
		this.ignoreCharacterCase = ignoreCharacterCase;
	}
	public String getIgnoreWhiteSpace() {
		return ignoreWhiteSpace;
	}
	public Boolean getIgnoreCharacterCase() {
		return ignoreCharacterCase;
	}
	public Boolean getIgnoreLineEnding() {
		return ignoreLineEnding;
	}
	public boolean isIgnoreLineEnding() {
		return toBoolean(ignoreLineEnding);
	}
	public void setIgnoreLineEnding(Boolean ignoreLineEnding) {
		this.ignoreLineEnding = ignoreLineEnding;
	}
	public String getDefaultEncoding() {
		return defaultEncoding;
	}
	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}
	public Boolean getAutoDetectEncoding() {
		return autoDetectEncoding;
	}
	public void setAutoDetectEncoding(Boolean autoDetectEncoding) {
		this.autoDetectEncoding = autoDetectEncoding;
	}
	public List getMaskExpressionList() {
		return maskExpressionList;
	}
	public void setMaskExpressionList(List maskExpressionList) {
		this.maskExpressionList = maskExpressionList;
	}
	public void addMaskExpression(String regex, boolean ignoreLine) {
		maskExpressionList.add(new MaskExpression(regex, ignoreLine));
	}
	public void addMaskExpression(MaskExpression maskExpression) {
		maskExpressionList.add(maskExpression);
	}
	
	/**
	 * Returns this unchanged when the parent has no setting in the sense of hasSetting; otherwise
	 * builds a new object where each non-null own value wins over the parent's. Example: own
	 * ignoreCharacterCase null and parent TRUE gives TRUE, while own FALSE and parent TRUE gives
	 * FALSE.
	 */
	public DiffOptions merge(DiffOptions parentOptions) {
		if(!hasSetting(parentOptions)) {
			return this;
		}
		DiffOptions diffOptions = new DiffOptions();
		diffOptions.ignoreWhiteSpace = merge(ignoreWhiteSpace, parentOptions.ignoreWhiteSpace);
		diffOptions.ignoreCharacterCase = merge(ignoreCharacterCase, parentOptions.ignoreCharacterCase);
		diffOptions.ignoreLineEnding = merge(ignoreLineEnding, parentOptions.ignoreLineEnding);
		diffOptions.defaultEncoding = merge(defaultEncoding, parentOptions.defaultEncoding);
		diffOptions.autoDetectEncoding = merge(autoDetectEncoding, parentOptions.autoDetectEncoding);
		// The mask lists are not combined: a non-empty own list replaces the parent's entirely,
		// and only an empty one lets the parent's entries through. binary is not copied, so the
		// new object's binary stays false.
		if(maskExpressionList.size() > 0) {
			diffOptions.maskExpressionList.addAll(maskExpressionList);
		} else {
			diffOptions.maskExpressionList.addAll(parentOptions.maskExpressionList);
		}
		return diffOptions;
	}
	
	private Boolean merge(Boolean own, Boolean parent) {
		return (own != null) ? own : parent; 
    }
	
	private String merge(String own, String parent) {
		return (own != null) ? own : parent; 
    }
	

    public boolean isBinary() {
		return binary;
	}
	public void setBinary(boolean binary) {
		this.binary = binary;
	}
	
	public boolean isIgnoreWhiteSpace() {
		return IGNORE_WHITE_SPACE.equals(ignoreWhiteSpace);
    }
	
	public boolean isIgnoreWhiteSpaceAtStart() {
		return IGNORE_WHITE_SPACE_START_LINE.equals(ignoreWhiteSpace);
    }
	public boolean isIgnoreWhiteSpaceAtEnd() {
		return IGNORE_WHITE_SPACE_END_LINE.equals(ignoreWhiteSpace);
    }

	public boolean isIgnoreWhiteSpaceAtStartEnd() {
		return IGNORE_WHITE_SPACE_START_END_LINE.equals(ignoreWhiteSpace);
    }
	
	public String toString() {
		return "DiffOptions{" + 
			"ignoreWhiteSpace=" + ignoreWhiteSpace +
			", ignoreCharacterCase=" + ignoreCharacterCase +
			", ignoreLineEnding=" + ignoreLineEnding +
			", maskExpressionList=" + maskExpressionList +
			", binary=" + binary +
			'}';
	}
	
	/**
	 * Object.clone copies fields shallowly, so the clone shares the same maskExpressionList
	 * instance and a mask added to one appears in the other.
	 */
	public Object clone() {
		try {
			DiffOptions cloned = (DiffOptions)super.clone();
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
    }
}
