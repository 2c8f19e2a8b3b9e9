package com.ixnodor.transform.design.ui;

/**
 * A simple listener interface notified when the selected location changes.
 *
 */
public interface ElementLocationSelectionListener {

	/**
	 * The location is an untyped Object; its meaning depends on the caller.
	 */
	public void locationChanged(Object location);

}
