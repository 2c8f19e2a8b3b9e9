/*
 * Writes FieldsValidationRules as a Schematron-style document through a ValidationRulesSchematron.
 * It opens the document tag, writes namespace prefixes, runs validation, writes the header, data
 * and trailer rules in that order, and then closes the tag. Reading is not supported:
 * isImportSupported returns false, the root tag is null and read does nothing.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.lang.SystemUtil;

import org.w3c.dom.Element;

public class FieldsValidationRulesSchematron extends DesignElementXML {
	
	private ValidationRulesSchematron vrxml = new ValidationRulesSchematron();

	public boolean isImportSupported(){return false;}
	
	public String getRootTag() {
		return null;
	}

	public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
		
	}


	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
		StringBuffer toRet = new StringBuffer();

		FieldsValidationRules fldValRules = (FieldsValidationRules)elm;
		ValidationRules hdrValRules = fldValRules.getHeaderValidationRules();
		ValidationRules dataValRules = fldValRules.getDataValidationRules();
		ValidationRules tlrValRules = fldValRules.getTrailerValidationRules();

		vrxml.startDocumentTag(elm, toRet);
		// Namespace prefixes come only from the header rules' namespace manager and are written
		// once for all three rule sets.
		vrxml.writePrefixes(hdrValRules.getNamespaceManager(), toRet);
		// Validation runs before any rules are written. Its messages go to SystemUtil.out and
		// SystemUtil.err, not into the returned buffer.
		fldValRules.validate(new ValidationMessageListenerImpl(fldValRules, SystemUtil.out, SystemUtil.err));
		vrxml.writeValidationRules(hdrValRules, toRet, cxt);
		vrxml.writeValidationRules(dataValRules, toRet, cxt);
		vrxml.writeValidationRules(tlrValRules, toRet, cxt);		
		vrxml.endDocumentTag(elm, toRet);
		return toRet;
	}
}
