/*
 * Identifies an incoming message by parsing only its GCC RTGS header and returning the resulting
 * GCCRTGSHeader. If parsing throws TransformException, it returns null instead. init ignores its
 * properties.
 */
package com.ixnodor.transform.runtime.swift.gccrtgs;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

public class GCCRTGSMessageIdentifier implements MessageIdentifier {

    public void init(Properties evaluationProps) { }

    public DataObject identifyMessage(InputSource input) {
    	try{
			GCCRTGSHeaderParser parser = new GCCRTGSHeaderParser();
			DataObject header = parser.parseHeader(input);
			return header;
		}catch(TransformException ex){
			
		}
    	return null;
    }
}
