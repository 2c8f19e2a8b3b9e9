/*
 * Field option for big integer values, taking all behaviour from FieldOption; merge only delegates
 * to it.
 */
package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

public class BigIntFieldOption extends FieldOption implements Cloneable, Serializable{

	@Override
	public FieldOption merge(FieldOption toMergeWith){
		return super.merge(toMergeWith);
	}

	private static final long serialVersionUID = 7367302705432410728L;
}
