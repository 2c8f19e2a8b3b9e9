/*
 * Holds a field's optional tag and separator strings, reports whether each is set (non-null and
 * non-empty), computes their combined length after escape conversion, and reports differences
 * between two options to a diff listener.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.io.Serializable;

public class TagOption implements Cloneable, Serializable {

	public static String TAG = "Tag";
	public static String SEPARATOR = "Separator";
	
	public boolean isTagged() {
		if (tag != null && tag.length() > 0) {
			return true;
		}
		return false;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String string) {
		tag = string;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String string) {
		separator = string;
	}

	public boolean hasSeparator() {
		if (separator != null && separator.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lengths are measured on the strings after EscapedStringLiteral.toJavaString converts them,
	 * so a tag converting to two characters plus a separator converting to one gives 3. Without a
	 * tag, the separator is ignored and 0 is returned.
	 */
	public int getTagSeparatorLength() {
		if (isTagged()) {
			try {
				int len = EscapedStringLiteral.toJavaString(tag).length();
				if (hasSeparator()) {
					len += EscapedStringLiteral.toJavaString(separator).length();
				}
				return len;
			}
			catch (IllegalValueException e) {
				//should never happen
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * A shallow copy is enough because both fields are immutable Strings.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}		
	}

	public void diff(TagOption otherTagOption, Object location1, Object location2,
			DiffMessageListener listener) {
		
		DiffHelper.diffString(getTag(),
				otherTagOption.getTag(),
				location1,
				location2,
				TAG,
				listener,
				false);

		// The tag is always compared, but the separator only when at least one side has one, so
		// two options that both lack a separator report nothing for it.
		if (hasSeparator() || otherTagOption.hasSeparator()) {
			DiffHelper.diffString(getSeparator(),
					otherTagOption.getSeparator(),
					location1,
					location2,
					SEPARATOR,
					listener,
					false);		
		}
	}	
	private String tag;
	private String separator;
}
