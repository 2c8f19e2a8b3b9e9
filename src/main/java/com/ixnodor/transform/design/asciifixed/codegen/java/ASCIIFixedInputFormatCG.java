/*
 * Input-format generator for fixed-width ASCII that uses the fixed-width parser generator and
 * reports only the format's own runtime jar.
 */
package com.ixnodor.transform.design.asciifixed.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.InputFormatCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;

public class ASCIIFixedInputFormatCG extends InputFormatCG {

	protected ParserCG createParserCG() {
		return new ASCIIFixedParserCG();
	}

	public String[] getRuntimeLibraries(IDesignElement elm) {
		return ASCIIFixedExternalMessageCG.getRuntimeLibraries0();
	}

}
