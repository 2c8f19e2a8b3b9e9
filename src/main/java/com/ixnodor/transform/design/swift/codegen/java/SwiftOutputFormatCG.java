/*
 * Output format generator. Generated output formats extend a fixed runtime base class, and this
 * package's fields-format, writer and validation generators are used.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.OutputFormatCG;

public class SwiftOutputFormatCG extends OutputFormatCG {

	protected String getOutputFormatBaseClass(OutputFormat outputFormat) {
		return "com.ixnodor.transform.runtime.swift.SwiftOutputFormat";
	}

	protected FieldsFormatCG createFieldsFormatCG() {
		return new SwiftFieldsFormatCG();
	}

	/**
	 * The output format argument is not used; each call returns a new writer generator.
	 */
	protected DesignElementCG createWriterCG(OutputFormat outputFormat) {
		return new SwiftOutputWriterCG();
	}
	
	protected FieldsValidationRulesCG createValidationCG() {
		return new SwiftFieldsValidationRulesCG();
	}

	/**
	 * Replaces the inherited library list with only the two jars shared with
	 * SwiftExternalMessageCG.
	 */
	public String[] getRuntimeLibraries(IDesignElement elm) {
		return SwiftExternalMessageCG.getRuntimeLibraries0();
	}
	
}
