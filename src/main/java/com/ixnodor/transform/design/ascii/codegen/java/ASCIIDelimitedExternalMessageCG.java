/*
 * Code generation entry point for an ASCII delimited message. It supplies the parser and writer
 * generators and adds the ASCII runtime jar to the libraries the base generator reports. The
 * static getRuntimeLibraries0 is shared with the input and output generators, so all three name
 * the same jar.
 */
package com.ixnodor.transform.design.ascii.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.util.ArrayUtils;

public class ASCIIDelimitedExternalMessageCG extends ExternalMessageCG {
	
	public ParserCG createParserCG() {
		return new ASCIIDelimitedParserCG();
	}
	
	public DesignElementCG createWriterCG(ExternalMessage format) {
		return new ASCIIDelimitedOutputWriterCG();
	}
	
	public String[] getRuntimeLibraries(IDesignElement element) {
		// Appends asciirt.jar to the base list rather than replacing it.
		return  (String[])ArrayUtils.add(super.getRuntimeLibraries(element), getRuntimeLibraries0());
	}
	
	public static String[] getRuntimeLibraries0() {
		return new String[] {"asciirt.jar"};
	}

}
