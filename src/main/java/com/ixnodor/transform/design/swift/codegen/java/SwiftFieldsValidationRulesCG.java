/*
 * Generates validation code after temporarily merging extra rules, built from the fields format,
 * into the data validation rules. The inherited generator sees the merged set. The finally block
 * removes those rules again even if generation throws, so the rules object is left with its
 * earlier contents.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.swift.SwiftFieldValidationGenerator;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;

import java.io.IOException;

public class SwiftFieldsValidationRulesCG extends FieldsValidationRulesCG {

	public void generateCode0(FieldsValidationRules inputValRules,
			DesignSpace ds, String fileName, String className,
			String packageName) throws IOException, CGException {
		ValidationRules datarules = inputValRules.getDataValidationRules();
        // The fields format must be a SwiftFieldsFormat, or the cast fails before any rule is
        // added.
        ValidationRules moreRules =
        	SwiftFieldValidationGenerator.generateFieldValidations((SwiftFieldsFormat)inputValRules.getFieldsFormat(), datarules.getDataFormat());
        try {
			datarules.addAllInternal(moreRules);
	    	super.generateCode0(inputValRules, ds, fileName, className, packageName);
		} finally {
			datarules.removeAll(moreRules);
		}
	}
}
