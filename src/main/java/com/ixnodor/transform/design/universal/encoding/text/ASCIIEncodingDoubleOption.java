/*
 * Marks double-valued text fields, reusing every decimal point, format and exponent setting
 * unchanged.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingDoubleOption extends ASCIIEncodingDecimalOption implements Cloneable,Serializable {

	private static final long serialVersionUID = -7521195976590888511L;

}
