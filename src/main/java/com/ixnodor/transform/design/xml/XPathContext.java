/*
 * Gives XPath handling access to a message structure and a current data field.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.MessageStructure;

public interface XPathContext
{
	DataField getCurrent();
	MessageStructure getMessageStructure();
}
