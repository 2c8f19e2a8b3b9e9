/*
 * Holds a message structure and current field given at construction and returns them unchanged
 * from the XPathContext getters; nothing here checks either for null.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.MessageStructure;

public class XPathContextImpl implements XPathContext
{
	MessageStructure messageStructure;
	DataField current;

	public XPathContextImpl(MessageStructure messageStructure, DataField current)
	{
		this.messageStructure = messageStructure;
		this.current = current;
	}
	
	
	public DataField getCurrent()
	{
		return current;
	}
	
	public MessageStructure getMessageStructure()
	{
		return messageStructure;
	}

}
