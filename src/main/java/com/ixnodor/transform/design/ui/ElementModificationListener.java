package com.ixnodor.transform.design.ui;

/**
 * Notified when an element has been modified.
 *
 */
public interface ElementModificationListener {

	/**
	 * There is no argument, so a listener must already know which element it watches.
	 */
	public void elementModified(); 
}
