/*
 * Declares the steps for producing formula test code: create a generated class from a design
 * space, build a formula context for a source element and data format within that class, render
 * that context's functions as a string, and write the class out to a PrintWriter.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.IOException;
import java.io.PrintWriter;

public interface FormulaTestCodeGenerator {
	
	DataFormatCGContext createFormulaContext( IDesignElement source, DataFormat appInfo, GeneratedClass gClass) throws CGException;	

	String generateFunctions( DataFormatCGContext fnContext) throws IOException, CGException;
	

	GeneratedClass createGeneratedClass( DesignSpace ds) throws IOException, CGException;
	
	void write( PrintWriter pw, GeneratedClass generatedClass) throws IOException, CGException;
}
