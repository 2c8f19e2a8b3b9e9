/*
 * Contract for initialising, creating data objects by qualified name, matching element names, and
 * receiving completion with expected elements.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.util.xml.QName;

import java.util.List;

public interface ObjectCreator
{
	public void init();

	public DataObject createObject(QName qName);

	public boolean isMatchingElement(QName name);

	public void objectCompleted(DataObject dataObject,  List expectedElements);
}
