/*
 * Reads a processingrules element into three caller-supplied objects, in document order: the
 * preprocessing rule, then the field validation rules, then the postprocessing rule. Pre- and
 * post-processing reads share one BusinessProcessingRuleXML instance, and field validations go
 * through a ValidationRulesXML helper. Only reading is defined here.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class ProcessingRulesXML extends DesignElementXML {
    public static final String PROCESSING_RULES_TAG = "processingrules";
    public static final String PRE_PROCESSING_TAG     = "preprocessing";
    public static final String POST_PROCESSING_TAG    = "postprocessing";
    public static final String FIELD_VALIDATIONS_TAG      = "fieldvalidations";

    private ValidationRulesXML vxml = new ValidationRulesXML();
    /**
     * This field is package-private and serves both the pre- and post-processing reads, so one
     * read call uses it for two different target objects.
     */
    BusinessProcessingRuleXML businessProcessingRuleXML = new BusinessProcessingRuleXML();

    
    public String getRootTag() {
        return PROCESSING_RULES_TAG;
    }
    
    /**
     * Unlike the other readers, this one takes its target objects as parameters rather than
     * casting a single IDesignElement, so the caller creates and owns all three.
     */
    public void read(ValidationRules valRules, BusinessProcessingRule preProcessingRules, BusinessProcessingRule postProcessingRules, 
            Element nd, SerializationContext cxt) 
            	throws SerialException {
        checkRootTag(nd, cxt);
        Element preProcessing = getSingleChildElement(nd, PRE_PROCESSING_TAG);
        checkExistence(preProcessing, PRE_PROCESSING_TAG);
        businessProcessingRuleXML.read(preProcessingRules, preProcessing, cxt);
        
        Element fieldValidations = getSingleChildElement(nd, FIELD_VALIDATIONS_TAG);
        checkExistence(fieldValidations, FIELD_VALIDATIONS_TAG);
        // Of the three sections, only field validations has a null guard before being handed on.
        if ( fieldValidations != null ) {
            vxml.updateValidationRules(valRules, fieldValidations, cxt);
        }

        Element postProcessing = getSingleChildElement(nd, POST_PROCESSING_TAG);
        checkExistence(postProcessing, POST_PROCESSING_TAG);
        businessProcessingRuleXML.read(postProcessingRules, postProcessing, cxt);
    }
}
