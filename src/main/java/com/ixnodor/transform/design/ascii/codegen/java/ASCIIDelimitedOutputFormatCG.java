/*
 * Generates an ASCII delimited output format. It picks the runtime base class from the design's
 * batch mode, uses the ASCII delimited writer generator, and lists only the ASCII runtime jar.
 */
package com.ixnodor.transform.design.ascii.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedOutputFormat;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.OutputFormatCG;

public class ASCIIDelimitedOutputFormatCG extends OutputFormatCG {
	
	protected String getOutputFormatBaseClass(OutputFormat format ) {
		// The cast requires an ASCIIDelimitedOutputFormat. Batch mode (multi-record with no record
		// group) selects the batched base class, and any other setting selects the simple one.
		ASCIIDelimitedOutputFormat asciidelimitedformat = (ASCIIDelimitedOutputFormat) format;
		if (asciidelimitedformat.isBatchMode()){
			return "com.ixnodor.transform.runtime.ascii.ASCIIDelimitedBatchedOutputFormat";	
		}
		else {
			return "com.ixnodor.transform.runtime.ascii.ASCIIDelimitedSimpleOutputFormat";
		}
	}
	
	protected DesignElementCG createWriterCG(OutputFormat format) {
		return new ASCIIDelimitedOutputWriterCG();
	}
	
	public String[] getRuntimeLibraries(IDesignElement element) {
		return ASCIIDelimitedExternalMessageCG.getRuntimeLibraries0();
	}
}
