package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;

import java.util.List;

/**
 * Listener interface used to get a notification when a data object is done with creating.
 <p>
 * It can be used to post process values or really create sub data objects.
 */
public interface ObjectCreationListener
{
	/**
	 * Called when the data object is created completly.
	 *
	 * @param dataObject the data object which has been created completed.
	 * @param expectedElements The list of expected elements that should superced
	 * or null if this is the last field of a optional section.
	 */
	public void objectCompleted(DataObject dataObject,  List expectedElements);

}
