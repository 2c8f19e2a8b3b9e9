/*
 * Validation rules generator for XML formats. It passes generation unchanged to the base class and
 * answers false to includeFacets. XML facets reach the generated code through the field metadata
 * that XMLFieldsFormatCG builds.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;

import java.io.IOException;

public class XMLFieldsValidationRulesCG extends FieldsValidationRulesCG {
    public void generateCode0(FieldsValidationRules inputValRules, DesignSpace ds, String fileName, String className,
            String packageName) throws IOException, CGException {
        super.generateCode0(inputValRules, ds, fileName, className, packageName);
    }

    public boolean includeFacets() {
        return false;
    }
}
