/*
 * Generates an ASCII delimited input format with the ASCII delimited parser generator, and lists
 * only the ASCII runtime jar as its runtime library, without the base list.
 */
package com.ixnodor.transform.design.ascii.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.InputFormatCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;

public class ASCIIDelimitedInputFormatCG extends InputFormatCG {
	
	protected ParserCG createParserCG() {
		return new ASCIIDelimitedParserCG();
	}
	
	public String[] getRuntimeLibraries(IDesignElement element) {
		return ASCIIDelimitedExternalMessageCG.getRuntimeLibraries0();
	}
}
