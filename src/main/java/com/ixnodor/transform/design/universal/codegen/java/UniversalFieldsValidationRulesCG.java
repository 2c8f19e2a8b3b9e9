/*
 * Adds field validations derived from the fields format to the data validation rules, keeping them
 * only for the duration of the inherited code generation.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FacetValidationRulesGenerator;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;

import java.io.IOException;

public class UniversalFieldsValidationRulesCG extends FieldsValidationRulesCG {

    @Override
    public void generateCode0(FieldsValidationRules inputValRules,
            DesignSpace ds,
            String fileName,
            String classFullName,
            String packageName) throws IOException, CGException {
        
        ValidationRules datarules = inputValRules.getDataValidationRules();

        ValidationRules moreRules = FacetValidationRulesGenerator.generateFieldValidations(
                inputValRules.getFieldsFormat(),
                datarules.getDataFormat(), 
                ds);
        // The finally block removes the temporary rules even if generation throws, so they do not
        // stay in the design's data rule set.
        try {
            datarules.addAllInternal(moreRules);
            super.generateCode0(inputValRules, ds, fileName, classFullName, packageName);
        } finally {
            datarules.removeAll(moreRules);
        }
    }  


  
}
