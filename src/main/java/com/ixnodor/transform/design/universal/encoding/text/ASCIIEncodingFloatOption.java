/*
 * Marks float-valued text fields, reusing every decimal point, format and exponent setting
 * unchanged.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingFloatOption extends ASCIIEncodingDecimalOption implements Cloneable,Serializable {

	private static final long serialVersionUID = -2318345595327256364L;

}
