/*
 * Generates Java source text for a parser class. generateCreateObjectMethod writes a no-argument
 * createExternalObject that calls a three-argument overload, passing the DesignSpace's
 * construction expressions for the header, data and trailer formats. It then calls
 * generateCreateExternalObject to write that overload. The overload builds the normalized format's
 * class and adds XML qualified-name setters. Subclasses can add more setters through the
 * addSharedXMLQName hook.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.PrintWriter;

public abstract class ParserCG extends DesignElementCG {

	public String instantiateParser(
		String parserClassName) {
			
		// For a class name "FooParser" this yields "new FooParser(this)", so the generated parser
		// receives the enclosing generated object.
		return "new " + parserClassName + "(this)";
	}
	
	protected void generateCreateObjectMethod(FieldsFormat fieldsFormat,
		PrintWriter pw, DesignSpace ds) {
			
		// The code is assembled in a buffer by the StringBuffer overload and printed in one piece,
		// so both overloads produce identical text.
		StringBuffer createObjectCode = new StringBuffer();
		
		generateCreateObjectMethod(fieldsFormat, createObjectCode, ds);
			
		pw.print(createObjectCode);
	}
	
	protected void generateCreateObjectMethod(FieldsFormat fieldsFormat,
		StringBuffer createObjectCode, DesignSpace ds) {

		createObjectCode.append("public ExternalObject createExternalObject() {").append(lineSeparator);
		createObjectCode.append(" return createExternalObject(")
			.append(ds.getDataObjectNew(fieldsFormat.getHeaderFormat())).append(",") 
			.append(ds.getDataObjectNew(fieldsFormat.getDataFormat())).append(",")
			.append(ds.getDataObjectNew(fieldsFormat.getTrailerFormat())).append(");")
			.append(lineSeparator);
		createObjectCode.append("}").append(lineSeparator);
		
		generateCreateExternalObject(fieldsFormat, createObjectCode, ds);
	}

	public void generateCreateExternalObject(FieldsFormat fieldsFormat,
		StringBuffer createObjectCode, DesignSpace ds) {
	
		createObjectCode.append("public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {").append(lineSeparator);
		
		String className = ds.getPackageQualifiedClassName(fieldsFormat.getNormalizedFormat());
		
		// For a class "p.Rec" this emits "p.Rec exObj = new p.Rec(header, data, trailer);".
		createObjectCode.append(className).append(" exObj = ").append("new ")
			.append(className).append("(header, data, trailer);").append(lineSeparator);
		
		DataFieldSection rootSection = fieldsFormat.getNormalizedFormat().getRootSection();
		StringBuffer addCode = new StringBuffer();
		
		// Sets the XML qname in field elements.
		XMLHelperCG.addXMLQName(rootSection, fieldsFormat.getDataFormat(), addCode, true, ds);
		addSharedXMLQName(fieldsFormat, addCode, ds);
		// addCode is appended straight after "exObj", so every fragment must continue that
		// expression. When nothing was added, the statement is skipped, because a bare "exObj;"
		// would not compile.
		if (addCode.length() > 0) {
			createObjectCode.append("exObj").append(addCode).append(";").append(lineSeparator);
		}
		
		createObjectCode.append("return exObj;").append(lineSeparator);
		createObjectCode.append("}").append(lineSeparator);
	}
	
	/**
	 * Hook that appends nothing here, so only the root section's qnames are set unless a subclass
	 * overrides it.
	 */
	protected void addSharedXMLQName(FieldsFormat fieldsFormat,
		StringBuffer addCode, DesignSpace ds) {
	}
}
