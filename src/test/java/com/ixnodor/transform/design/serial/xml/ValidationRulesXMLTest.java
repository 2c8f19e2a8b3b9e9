/*
 * Imports validation rules from XML text into a rule set bound to a small normalized format, then
 * reads each rule back with its field and formula. In the older layout, range and valid-set
 * elements are turned into formulas. In the written layout, each rule carries a name, a formula
 * and an error code.
 */
package com.ixnodor.transform.design.serial.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.loader.FormatManager;

public class ValidationRulesXMLTest {

    /** A rule file of the older layout: a range and a valid set per field, no rule formula. */
    @Test
    public void olderLayoutImportKeepsRangeAndValidSet() throws Exception {
        NormalizedFormat format = new NormalizedFormat();
        format.addField(new NormalizedField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        format.addField(new NormalizedField("Code", DataTypeConstants.DESIGNER_STRING_TYPE));
        // The rules' fieldname entries name fields of this format, and getAppliesTo returns those
        // fields below.
        ValidationRules rules = new ValidationRules("Default", format);
        new ValidationRulesXML().importValidationRules(rules, new StringReader("<validationrules>"
                + "<fieldvalidation><fieldname>Qty</fieldname><lowrange>1</lowrange><highrange>9</highrange></fieldvalidation>"
                + "<fieldvalidation><fieldname>Code</fieldname><validset>A,B</validset></fieldvalidation>"
                + "</validationrules>"), new FormatManager.SimpleSerializationContext());
        List read = new ArrayList();
        for (Object rule : rules.getAllValidationRules()) {
            // Each rule becomes "field: formula". The list is sorted so that the check does not
            // depend on the order in which the import stores the rules.
            read.add(((FieldValidationRule) rule).getAppliesTo().getName() + ": " + ((FieldValidationRule) rule).getValidationRule());
        }
        Collections.sort(read);
        // lowrange 1 and highrange 9 become Qty >= 1 && Qty <= 9, and the valid set A,B becomes an
        // In call with each value quoted.
        assertEquals("[Code: In(Code , \"A\", \"B\"), Qty: Qty >= 1 && Qty <= 9]", read.toString());
    }

    /** Rules as the writer puts them, a name in each entry and none under the root: each keeps its name and error code. */
    @Test
    public void writtenLayoutImportKeepsNamesAndErrorCodes() throws Exception {
        NormalizedFormat format = new NormalizedFormat();
        format.addField(new NormalizedField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        ValidationRules rules = new ValidationRules("Default", format);
        new ValidationRulesXML().importValidationRules(rules, new StringReader("<datavalidationrules>"
                + "<fieldvalidation><name>Positive</name><fieldname>Qty</fieldname><formula>Qty &gt; 0</formula><error-code>E7</error-code></fieldvalidation>"
                + "</datavalidationrules>"), new FormatManager.SimpleSerializationContext());
        FieldValidationRule rule = (FieldValidationRule) rules.getAllValidationRules().get(0);
        // The formula is escaped as &gt; in the text and comes back as Qty > 0 once the XML is
        // parsed. The name and error code pass through unchanged.
        assertEquals("Positive E7 Qty > 0", rule.getName() + " " + rule.getErrorCode() + " " + rule.getValidationRule());
    }
}
