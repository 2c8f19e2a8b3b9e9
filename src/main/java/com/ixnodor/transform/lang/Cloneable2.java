/*
 * Makes clone callable on any implementing object without a cast to the concrete class.
 */
package com.ixnodor.transform.lang;

/**
 * Declares clone() public and without a checked exception, so objects can be cloned through
 * this type.
 */
public interface Cloneable2 extends Cloneable {

	Object clone();
}
