/*
 * Marks integer text fields, adding nothing to the inherited numeric sign handling.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingIntegerOption extends ASCIIEncodingNumericOption implements Cloneable,Serializable {

	private static final long serialVersionUID = 7367302705432410728L;

}
