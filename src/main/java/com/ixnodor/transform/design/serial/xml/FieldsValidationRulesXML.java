/*
 * Reads and writes FieldsValidationRules as XML: a "validationrules" root carrying a name
 * attribute, with header, data and trailer blocks. Each block wraps a "fieldvalidations" element
 * whose contents are handled by a shared ValidationRulesXML. read pushes each block's contents
 * into the matching existing rule set, and writeNode emits the same three blocks in the same
 * order.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import org.w3c.dom.Element;

public class FieldsValidationRulesXML extends DesignElementXML {
	
	public static final String VALIDATION_RULES_TAG = "validationrules";
	public static final String HDR_RULES_TAG = "hdrvalidationrules";
	public static final String DATA_RULES_TAG = "datavalidationrules";
	public static final String TLR_RULES_TAG = "tlrvalidationrules";
	public static final String FIELD_VALIDATIONS_TAG = "fieldvalidations";

	private ValidationRulesXML vrxml = new ValidationRulesXML();
	public static final String NAME_ATTR = "name";
	
	public String getRootTag() {
		return VALIDATION_RULES_TAG;
	}

	public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
		// The root tag is checked before any attribute or child is used.
		checkRootTag(nd, VALIDATION_RULES_TAG, cxt);
		String name = nd.getAttribute(NAME_ATTR);
		// DOM getAttribute returns an empty string when the attribute is absent, so a missing or
		// empty name becomes "Default".
		if (StringUtils.isEmpty(name)) {
			name = "Default";
		}
		FieldsValidationRules fldValRules = (FieldsValidationRules)designElement;
		fldValRules.setName(name);
		ValidationRules hdrValRules = fldValRules.getHeaderValidationRules();
		ValidationRules dataValRules = fldValRules.getDataValidationRules();
		ValidationRules tlrValRules = fldValRules.getTrailerValidationRules();

		Element hdrValElement = getSingleChildElement(nd, HDR_RULES_TAG);
		Element hdrFieldValidations = getSingleChildElement(hdrValElement, FIELD_VALIDATIONS_TAG);
		// A rule set is updated only when its fieldvalidations element exists; otherwise the
		// existing rules are left unchanged.
		if (hdrFieldValidations != null) {
			vrxml.updateValidationRules(hdrValRules, hdrFieldValidations, cxt);
		}
		
		// The data and trailer blocks follow the same pattern as the header block, each updating
		// only its own rule set.
		Element dataValElement = getSingleChildElement(nd, DATA_RULES_TAG);
		Element dataFieldValidations = getSingleChildElement(dataValElement, FIELD_VALIDATIONS_TAG);
		if (dataFieldValidations != null) {
			vrxml.updateValidationRules(dataValRules, dataFieldValidations, cxt);
		}
		
		Element tlrValElement = getSingleChildElement(nd, TLR_RULES_TAG);		
		Element tlrFieldValidations = getSingleChildElement(tlrValElement, FIELD_VALIDATIONS_TAG);
		if (tlrFieldValidations != null) {
			vrxml.updateValidationRules(tlrValRules, tlrFieldValidations, cxt);
		}
		
	}


	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
		StringBuffer toRet = new StringBuffer();

		FieldsValidationRules fldValRules = (FieldsValidationRules)elm;
		ValidationRules hdrValRules = fldValRules.getHeaderValidationRules();
		ValidationRules dataValRules = fldValRules.getDataValidationRules();
		ValidationRules tlrValRules = fldValRules.getTrailerValidationRules();

		// The name is written as an attribute; an empty name would be read back as "Default".
		toRet.append( startTagWithAttr(VALIDATION_RULES_TAG, NAME_ATTR, fldValRules.getName()) );
		
		toRet.append(startTag(HDR_RULES_TAG));		
		toRet.append(startTag(FIELD_VALIDATIONS_TAG));
		// Settings from this serializer are passed to the shared rules writer again before each of
		// the three blocks.
		vrxml.inheritFrom(this);
		vrxml.writeValidationRules(hdrValRules, toRet, cxt);
		toRet.append(endTag(FIELD_VALIDATIONS_TAG));
		toRet.append(endTag(HDR_RULES_TAG));
		
		toRet.append(startTag(DATA_RULES_TAG));
		toRet.append(startTag(FIELD_VALIDATIONS_TAG));
		vrxml.inheritFrom(this);
		vrxml.writeValidationRules(dataValRules, toRet, cxt);
		toRet.append(endTag(FIELD_VALIDATIONS_TAG));
		toRet.append(endTag(DATA_RULES_TAG));
		
		toRet.append(startTag(TLR_RULES_TAG));
		toRet.append(startTag(FIELD_VALIDATIONS_TAG));
		vrxml.inheritFrom(this);
		vrxml.writeValidationRules(tlrValRules, toRet, cxt);
		toRet.append(endTag(FIELD_VALIDATIONS_TAG));
		toRet.append(endTag(TLR_RULES_TAG));

		toRet.append( endTag(VALIDATION_RULES_TAG) );
		
		return toRet;
	}
}
