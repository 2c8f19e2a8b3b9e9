/*
 * Format element for a sign position; its text is N, or [N] when it is marked optional.
 */
package com.ixnodor.transform.design.swift.fieldformat;

public class SignFormatSpec extends FormatSpec {
	boolean optional ;
	private static final long serialVersionUID = 4505555977356796024L;

	public void setOptional(boolean boo) {
		optional = boo;
	}
	public boolean isOptional() {
		return optional;
	}
	public FormatSpec[] getValidFormats() {
		// Its only valid format is itself.
		return new FormatSpec[]{this};
	}
	public String getFormatText() {
		StringBuffer toRet = new StringBuffer("N");
		if( optional ) {
			toRet.insert(0,'[');
			toRet.append(']');
		} 
		return toRet.toString();
	}
}
