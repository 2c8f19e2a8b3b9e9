/*
 * Writes a SWIFT message's data validation rules with each formula converted to XPath, for use
 * against the MTXML form of the message. writeNode accepts a SwiftExternalMessage, whose
 * validation rules it uses, or a FieldsValidationRules directly. Each rule is copied into a new
 * rule set on the same root format. The copy keeps the error code, name, comment, action message
 * and target field, gets the type XPATH, and also gets its target's MTXML qualified name. The
 * result is wrapped in datavalidationrules tags, and import is not supported.
 */
package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ValidationRulesXML;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;

import java.util.List;

public class SwiftMTXMLValidations extends DesignElementXML {

    public String getRootTag() {
        return null;
    }

    public boolean isImportSupported() {
        return false;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        Object o = elm;
        if (o instanceof SwiftExternalMessage ) {
            SwiftExternalMessage swiftExternalMessage = (SwiftExternalMessage) o;
            o = swiftExternalMessage.getValidationRules();
        }
        FieldsValidationRules fieldsValidationRules = (FieldsValidationRules) o;
        ValidationRules dataValidationRules = fieldsValidationRules.getDataValidationRules();
        List list = dataValidationRules.getAllValidationRules();
        DataFormat rootFormat = dataValidationRules.getDataFormat();
        ValidationRules newValRules = new ValidationRules("Data", rootFormat);
        for(int i=0; i<list.size(); i++) {
            Formula2XPath formula2XPath = new Formula2XPath();
            FieldValidationRule rule = (FieldValidationRule) list.get(i);

            String newXPathFormula;
            try {
                newXPathFormula = formula2XPath.generateXPath(rule, dataValidationRules);
            } catch(Exception e) {
                newXPathFormula = rule.getValidationRule();
                System.out.println("Error Converting " + rule.getValidationRule());
                e.printStackTrace();
            }

            FieldValidationRule newValidation = newValRules.createValidationRule(rootFormat, rule.getErrorCode(), newXPathFormula, ValidationType.XPATH, rule.getAppliesTo());
            newValidation.setName(rule.getName());
            newValidation.setComment(rule.getComment());
            // Null when the target is not a SWIFT sequence, field, qualifier or subfield.
            String name = Field2MTXMLXPathConverter.toMTXMLFieldName(rule.getAppliesTo());
            newValidation.setAppliesToFieldName(name);
            newValRules.setActionMessage(newValidation, rule.getActionMessage());
            newValRules.addValidationRule(newValidation);
        }
        ValidationRulesXML validationRulesXML = new ValidationRulesXML();
        StringBuffer ret = new StringBuffer();
        ret.append(startTag("datavalidationrules")).append(lineseparator);
        validationRulesXML.writeValidationRules(newValRules, ret, cxt);
        ret.append(endTag("datavalidationrules")).append(lineseparator);
        return ret;
    }
}
