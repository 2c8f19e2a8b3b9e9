/*
 * Gives access to a DesignUIContext to code that holds only this provider.
 */
package com.ixnodor.transform.design.ui;

public interface DesignUIContextProvider {
	DesignUIContext getContext();
}
