/*
 * Plugs fixed-width ASCII into external-message code generation by supplying its parser and writer
 * generators and adding its runtime jar to the parent's libraries.
 */
package com.ixnodor.transform.design.asciifixed.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.util.ArrayUtils;

public class ASCIIFixedExternalMessageCG extends ExternalMessageCG {
	
	public ParserCG createParserCG(){
		return new ASCIIFixedParserCG();
	}
	
	/**
	 * The format argument is not used, so every message gets the same writer generator.
	 */
	public DesignElementCG createWriterCG(ExternalMessage outputFormat){
		return new ASCIIFixedOutputWriterCG();
	}
	
	public String[] getRuntimeLibraries(IDesignElement elm) {
		return (String[])ArrayUtils.add(super.getRuntimeLibraries(elm), getRuntimeLibraries0());
	}
	
	/**
	 * Shared by the input and output format generators, which report only this list.
	 */
	public static String[] getRuntimeLibraries0(){
		return new String[] { "asciifixedrt.jar" };
	}
}
