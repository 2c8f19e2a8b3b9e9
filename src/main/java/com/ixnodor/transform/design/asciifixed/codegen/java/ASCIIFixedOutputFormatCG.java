/*
 * Output-format generator for fixed-width ASCII: it chooses the runtime base class of the
 * generated output format, delegates writer generation and reports only the format's own runtime
 * jar.
 */
package com.ixnodor.transform.design.asciifixed.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedOutputFormat;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.OutputFormatCG;

public class ASCIIFixedOutputFormatCG extends OutputFormatCG {

	/**
	 * The cast requires a fixed-width output format; batch mode selects the batch base class,
	 * otherwise the simple one.
	 */
	protected String getOutputFormatBaseClass(OutputFormat outputFormat) {
		ASCIIFixedOutputFormat asciiFixedOutputFormat = (ASCIIFixedOutputFormat)outputFormat;
		return asciiFixedOutputFormat.isBatchMode() ?
				"com.ixnodor.transform.runtime.asciifixed.ASCIIFixedBatchOutputFormat" :
				"com.ixnodor.transform.runtime.asciifixed.ASCIIFixedSimpleOutputFormat";
	}
	
	protected DesignElementCG createWriterCG(OutputFormat outputFormat){
		return new ASCIIFixedOutputWriterCG();
	}
	
	public String[] getRuntimeLibraries(IDesignElement elm) {
		return ASCIIFixedExternalMessageCG.getRuntimeLibraries0();
	}
}
