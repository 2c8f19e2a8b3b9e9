/*
 * Base platform type whose final toString returns getName and which reports non-nullable by
 * default.
 */
package com.ixnodor.transform.design.codegen;

public abstract class AbstractPlatformType implements PlatformType {

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return getName() ;
	}

    public boolean isNullableType() {
        return false;
    }

}
