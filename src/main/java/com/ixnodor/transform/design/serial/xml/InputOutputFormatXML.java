/*
 * Fills the ExternalMessageXML hooks for extra nodes by reading and writing the format's mapping
 * rules. Each subclass picks the mapping rules serializer through getMappingRulesXML, which is
 * called anew on each read and write.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormat;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

/**
 * Superclass for input/output format reader/writer.
 */
public abstract class InputOutputFormatXML extends ExternalMessageXML
{
	protected abstract BaseMappingRulesXML getMappingRulesXML();

    protected StringBuffer writeOtherNodes(IDesignElement elm, SerializationContext cxt) throws SerialException {        
        return writeMappingRules(elm, cxt);
    }
    
    protected void readOtherNodes(IDesignElement elm, org.w3c.dom.Element nd, SerializationContext cxt) throws SerialException {
        readMappingRules(elm, nd, cxt);
    }
    
    protected void readMappingRules(IDesignElement elm, org.w3c.dom.Element nd, SerializationContext cxt) throws SerialException {
		InputOutputFormat inputFormat = (InputOutputFormat) elm;
		MappingRules inputMappingRules = inputFormat.getMappingRules();
		BaseMappingRulesXML imrxml = getMappingRulesXML();
		org.w3c.dom.Element imrElm =
			getSingleChildElement(nd, imrxml.getRootTag(), imrxml.getRootTagOld());
		checkExistence(imrElm, imrxml.getRootTag());
		imrxml.read(inputMappingRules, imrElm, cxt);
	}
	
	 protected StringBuffer writeMappingRules(IDesignElement elm, SerializationContext cxt) throws SerialException {
        InputOutputFormat inputFormat = (InputOutputFormat) elm;
        MappingRules inputMappingRules = inputFormat.getMappingRules();
        DesignElementXML imrxml = getMappingRulesXML();
        // The writer is linked to this one through inheritFrom before writing; the read path makes
        // no such call.
        imrxml.inheritFrom(this);
        return imrxml.writeNode(inputMappingRules, cxt);        
    }
}
