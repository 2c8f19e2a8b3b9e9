/*
 * Input format generator that supplies this package's fields-format, parser and validation
 * generators.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.InputFormatCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;

public class SwiftInputFormatCG extends InputFormatCG {

	protected FieldsFormatCG createFieldsFormatCG() {
		return new SwiftFieldsFormatCG();
	}

	protected ParserCG createParserCG() {
		return new SwiftInputParserCG();
	}
	
	protected FieldsValidationRulesCG createValidationCG() {
		return new SwiftFieldsValidationRulesCG();
	}

	/**
	 * Replaces the inherited library list with only the two jars, where SwiftExternalMessageCG
	 * appends them to the inherited list instead.
	 */
	public String[] getRuntimeLibraries(IDesignElement elm) {
		return SwiftExternalMessageCG.getRuntimeLibraries0();
	}

}
