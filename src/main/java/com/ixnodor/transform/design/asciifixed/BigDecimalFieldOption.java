/*
 * Field option for big decimal values; its merge adds nothing to DecimalFieldOption's merge and
 * only delegates to it.
 */
package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

public class BigDecimalFieldOption extends DecimalFieldOption implements Cloneable, Serializable{

	@Override
	public FieldOption merge(FieldOption toMergeWith) {
		return super.merge(toMergeWith);
	}
	
	private static final long serialVersionUID = -7521195976590888511L;
}
