/*
 * Finds the message name of a format's root: from the root when it is a MessageNormalizedFormat,
 * otherwise from a FieldsFormat parent, otherwise an empty string.
 */
package com.ixnodor.transform.design;

public class RootFormatHelper {
	
	static public String getMessageName(DataFormat df) {
		df = df.getRootFormat();
		if (df instanceof MessageNormalizedFormat) {
			MessageNormalizedFormat nf = (MessageNormalizedFormat)df;
			return nf.getMessageName();
		}
		IDesignElement parent = df.getParent();
		if (parent instanceof FieldsFormat) {
			FieldsFormat f = (FieldsFormat)parent;
			return f.getMessageName();
		}
		return "";

	}
}
