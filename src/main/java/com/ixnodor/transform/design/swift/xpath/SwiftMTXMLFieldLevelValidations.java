/*
 * Writes field level validations that are generated on each write rather than stored. The element
 * must be a SwiftFieldsFormat, whose rules SwiftFieldXPathValidationGenerator produces from the
 * format and its data format. ValidationRulesXML writes them between datavalidationrules start and
 * end tags, each tag followed by a line separator, into a new buffer that is returned.
 */
package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ValidationRulesXML;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;

/**
 * Writes the generated field level validations of a SWIFT fields format.
 */
public class SwiftMTXMLFieldLevelValidations extends DesignElementXML {

    public String getRootTag() {
        return null;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) elm;
        ValidationRules validationRules = SwiftFieldXPathValidationGenerator.generateFieldValidations(swiftFieldsFormat, swiftFieldsFormat.getDataFormat());
        ValidationRulesXML validationRulesXML = new ValidationRulesXML();
        StringBuffer ret = new StringBuffer();
        ret.append(startTag("datavalidationrules")).append(lineseparator);
        validationRulesXML.writeValidationRules(validationRules, ret, cxt);
        ret.append(endTag("datavalidationrules")).append(lineseparator);
        return ret;
    }
}
