/*
 * Message initializer for MX messages that keeps the standard XML initialization and adds two
 * metadata entry points, both passed on to SwiftMXMetaInfoHelper. One fills field names and
 * descriptions from metadata XML files in the configuration directory. The other imports from
 * specification documents in a given folder.
 */
package com.ixnodor.transform.design.swiftmx;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLMessageInitializer;

import java.util.Map;

public class SwiftMXMessageInitializer extends XMLMessageInitializer {

	public SwiftMXMessageInitializer() {
		super();
	}
	
	public void initialize(IMessage comp, Map options, SerializationContext cxt)
			throws SerialException {
		super.initialize(comp, options, cxt);
	}
	
	public void importMetaInfoFromXML(XMLExternalMessage message){
		SwiftMXMetaInfoHelper.importMetaInfoFromXML(message);
	}
	
	public void importMetaInfoFromSpec(XMLExternalMessage message, String specFolder)throws Exception{
		SwiftMXMetaInfoHelper.importMetaInfoFromSpec(message, specFolder);
	}
}
