/*
 * Subclass of XMLExternalMessage for MX messages that adds no fields or behaviour of its own.
 */
package com.ixnodor.transform.design.swiftmx;

import com.ixnodor.transform.design.xml.XMLExternalMessage;

public class SwiftMXExternalMessage extends XMLExternalMessage{
	
	public SwiftMXExternalMessage(){
		super();
	}

}
