/*
 * Implemented by elements that report an array of platform references.
 */
package com.ixnodor.transform.design;

public interface Referencing {
	public String[] getPlatformReferences();
}
