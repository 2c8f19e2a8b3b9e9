/*
 * Converts a NormalizedObjectValidationRules design element to and from XML. The root element
 * holds one fieldvalidations child, and the per-field rule content inside it is read and written
 * by a shared ValidationRulesXML helper. read checks the root tag before casting the element and
 * handing off to the helper. writeNode wraps the helper's output in the root and fieldvalidations
 * tags.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedObjectValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class NormalizedObjectValidationRulesXML extends DesignElementXML {
    public static final String VALIDATION_RULES_TAG       = "normalizedobjectvalidationrules";
    public static final String FIELD_VALIDATIONS_TAG      = "fieldvalidations";

    /**
     * One helper instance is reused by every read and write on this object. writeNode links it to
     * this writer through inheritFrom before each write.
     */
    private ValidationRulesXML vxml = new ValidationRulesXML();
    
    public String getRootTag() {
        return VALIDATION_RULES_TAG;
    }
    
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
        checkRootTag(nd, VALIDATION_RULES_TAG, cxt);
        NormalizedObjectValidationRules valRules = (NormalizedObjectValidationRules)designElement;
        Element fieldValidations = getSingleChildElement(nd, FIELD_VALIDATIONS_TAG);
        checkExistence(fieldValidations, FIELD_VALIDATIONS_TAG);
        // The guard keeps updateValidationRules from receiving null when fieldvalidations is
        // absent and checkExistence lets the read continue; in that case the rules are left
        // unchanged.
        if ( fieldValidations != null ) {
            vxml.updateValidationRules(valRules, fieldValidations, cxt);
        }
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();
        NormalizedObjectValidationRules valRules = (NormalizedObjectValidationRules)elm;
        toRet.append(startTag(getRootTag()));
            toRet.append(startTag(FIELD_VALIDATIONS_TAG));
                // The helper is linked to this writer just before it appends its output into the
                // same buffer, between the fieldvalidations start and end tags.
                vxml.inheritFrom(this);
                vxml.writeValidationRules(valRules, toRet, cxt);
            toRet.append(endTag(FIELD_VALIDATIONS_TAG));
        toRet.append(endTag(getRootTag()));
        return toRet;
    }

}
