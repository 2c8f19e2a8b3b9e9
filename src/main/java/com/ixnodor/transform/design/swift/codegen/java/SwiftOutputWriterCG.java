/*
 * Generates the Java source of a per-message writer class that extends the runtime
 * SwiftOutputWriter and turns a filled data object into message text. generateCode names and
 * places the file, then registers it for packaging; generateCode0 writes the class header,
 * constructor and writer factory, then one write method built by walking the data format's fields.
 * User-format fields, sequences and copy-of-fields entries each produce a one-line call in their
 * caller's body, plus a helper method collected in a shared otherMethods buffer that is appended
 * after the write method. System-format entries are written inline and add at most their option
 * methods to that buffer. Option methods turn a format spec tree into fieldWriter calls through
 * generateFormatWriter.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * The only field is a constant, so the generator keeps no state between calls; lineSeparator, log,
 * logassert, createPrintWriter and getQuotedString are inherited, and the static nested ValueCode
 * can use lineSeparator and getQuotedString only because they are static.
 */
public class SwiftOutputWriterCG extends DesignElementCG {

	/**
	 * Name of the local char variable the generated code declares to hold the format option letter
	 * read from the data; the generic-field path writes the same name as a literal, so both must
	 * stay equal.
	 */
	public static final String OPTION_CHAR_VAR_NAME = "optionChar";

	/**
	 * Entry point: derives the class and file names from the design space, writes the source
	 * through generateCode0 and then registers the result; any IOException or CGException from
	 * writing propagates before registration happens.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds)
		throws IOException, CGException
	{
		FieldsFormat fieldsFormat = (FieldsFormat)elm;
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName( ds);
		String className = prefix + "SwiftOutputWriter";
		// Records the chosen class name in the design space under the "OutputWriter" key before
		// any code is written.
		ds.setClassName("OutputWriter",className);
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		// Turns the bare file name into a path under the working directory that follows the
		// package's directory layout.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		generateCode0(fileName, className,  packageName, fieldsFormat,
			ds);
		// Registration happens only after generateCode0 has returned, so a failed write never adds
		// a file or a jar command; the jar command refers to the compiled .class path relative to
		// the object directory.
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand( ruleName, 
										 new JavaPackagerContext.JarPackagingCommand( ds.getObjectDirectory(),  
										 JavaCGHelper.getRelativePackagePath(packageName, className+".class")));
		return true;
	}
	
	/**
	 * Writes the whole class in one pass: package and imports, then the class header, constructor,
	 * createSwiftMessageWriter, the write method with its helper methods, and finally the closing
	 * brace before flushing and closing the writer.
	 */
	public boolean generateCode0
		(String fileName, String className,  
		 String packageName,  FieldsFormat fieldsFormat, DesignSpace ds)
		throws IOException, CGException
	{
		SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat)fieldsFormat;
		String baseClass = "SwiftOutputWriter";
		
		PrintWriter pw = createPrintWriter( fileName );
		
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.swift.*;").append(lineSeparator);

		pw.println(imports);
		pw.println();

		DataFormat dataFormat = fieldsFormat.getDataFormat();
		pw.println("public class " + className + " extends " + baseClass + " {");

		pw.println("public " + className + "(AbstractServiceElement serviceElement) {");
		pw.println( "super(serviceElement);" );
		// A maximum length of zero or less emits no setMaxLength call, so the runtime base class
		// keeps its own setting.
		if( swiftFieldsFormat.getMaxLength() > 0 ) {
			pw.println("setMaxLength(" + swiftFieldsFormat.getMaxLength() + ");");
		}
		// The message type and version are emitted only when found; getMTType returns null unless
		// the parent standard name has a recognised form, and getMTVersion returns null unless the
		// parent is a MessageFormat.
		String name = getMTType( fieldsFormat );
		if (name != null) {
			pw.println("setMessageType(" + getQuotedString(name, true) + ");");
		}
		String version = getMTVersion(fieldsFormat);
		if (version != null) {
			pw.println("setVersion(" + getQuotedString(version, true) + ");");
		}	
		
		pw.println("}");

		// The design-time type names are embedded as string arguments to valueOf calls, so the
		// generated class resolves them against the runtime types only when it runs.
		SwiftMessageType swiftMessageType = swiftFieldsFormat.getSwiftMessageType();
		String rtMsgType = "SwiftMessageType.valueOf(" + getQuotedString(swiftMessageType.getName(), true) + ")"; 
		SwiftHeaderTrailerType headerTrailerType = swiftFieldsFormat.getHeaderAndTrailerType();
		String rtHeaderType = "SwiftHeaderTrailerType.valueOf(" + getQuotedString(headerTrailerType.getName(), true) + ")"; 
		pw.println("public SwiftMessageWriter createSwiftMessageWriter() {");
		// Three header/trailer types get their own runtime writer class. Only the no-header writer
		// receives the message type, and only the default SwiftMessageWriterImpl receives both the
		// header type and the message type.
		if(swiftFieldsFormat.getHeaderAndTrailerType() == SwiftHeaderTrailerType.CUSTOM_HEADER)
		{
			pw.println("return new com.ixnodor.transform.runtime.swift.ficc.FICCSwiftMessageWriter();");	
		}else if(swiftFieldsFormat.getHeaderAndTrailerType() == SwiftHeaderTrailerType.NO_HEADER)
		{
			pw.println("return new com.ixnodor.transform.runtime.swift.noheader.NoHeaderTrailerSwiftMessageWriter(" +rtMsgType+ ");");	
		}else if(swiftFieldsFormat.getHeaderAndTrailerType() == SwiftHeaderTrailerType.SECOM_HEADER)
		{
			pw.println("return new com.ixnodor.transform.runtime.swift.secom.SECOMSwiftMessageWriter();");	
		}
		else{
			pw.println( "SwiftMessageWriterImpl writer=  new SwiftMessageWriterImpl(" + rtHeaderType + ", " + rtMsgType + ");");
			pw.println("return writer;");
		}
		pw.println("}");
		
		// Fully qualified name of the data class; the generated write method casts its DataObject
		// argument to this class.
		String nDataClassExact = ds.getPackageQualifiedClassName(dataFormat);
		StringBuffer writeDataMethod;
		// Only the User message type walks fields and sequences; every other message type takes
		// the system-field path, which accepts a different set of field kinds.
		if(swiftMessageType == SwiftMessageType.User) {
			writeDataMethod = generateWriteMethod
				( dataFormat, "Data0",   nDataClassExact,  ds);
		}else {
			writeDataMethod = generateSystemWriteMethod
				( dataFormat, "Data0",   nDataClassExact,  ds);
		}
		// The buffer holds the write method followed by every helper method it calls, so they all
		// become members of the class closed just below.
		pw.println( writeDataMethod );
		pw.println();
		pw.println();
		pw.println("}");
		
		pw.flush();
		pw.close();
		
		return true;
	}
	
	/**
	 * Takes the standard name of the parent MessageFormat, drops a leading "MT" and keeps the rest
	 * only when it has exactly three characters and either starts with 'n' or parses as an int.
	 * For example "MT103" gives "103", "MTn99" gives "n99", "MT10A" gives null because parsing
	 * fails, and "MT1034" gives null because it has four characters.
	 */
	public static String getMTType(FieldsFormat fieldsFormat) {
		String name = null;
		IDesignElement designElement;
		designElement = fieldsFormat.getParent();
		if (designElement instanceof MessageFormat) {
			MessageFormat externalMessage = (MessageFormat) designElement;
			String standardName = externalMessage.getStandardName();
			if (!StringUtils.isEmpty(standardName)
					&& standardName.startsWith("MT")) {
				name = standardName.substring(2);
				if (name.length() == 3 && name.charAt(0) != 'n') {
					try {
						Integer.parseInt(name);
					} catch (Exception e) {
						name = null;
					}
				} else if (name.length() != 3 || name.charAt(0) != 'n') {
					name = null;
				}
			}
		}
		return name;
	}	

	/**
	 * Returns the parent MessageFormat's standard version as-is; any other parent, including none,
	 * gives null.
	 */
	public static String getMTVersion(FieldsFormat fieldsFormat) {
		String version = null;
		IDesignElement designElement;
		designElement = fieldsFormat.getParent();
		if (designElement instanceof MessageFormat) {
			MessageFormat externalMessage = (MessageFormat) designElement;
			version = externalMessage.getStandardVersion();
		}
		return version;
	}	

	/**
	 * Builds the public write<suffix> method for user messages: it casts the argument to the data
	 * class under the design space's object name, wraps the field code in startText/endText, and
	 * returns endText's result.
	 */
	StringBuffer generateWriteMethod
		(DataFormat dataFormat, String nDataSuffix, String nDataClassExact, DesignSpace ds)
		throws CGException 
	{
		StringBuffer writeMethod = new StringBuffer();

		String dataObjName = ds.getDataFormatObjectName(dataFormat);
		writeMethod.append("public Object write").append(nDataSuffix).append(
				"(DataObject obj, TransformContext cxt) throws TransformException {").append(lineSeparator);
		writeMethod.append(nDataClassExact).append(" ").append(dataObjName)
				.append(" = (").append(nDataClassExact).append(")")
				.append("obj").append(";").append(lineSeparator);
		
		// The field code is generated between startText and endText, and it fills otherMethods as
		// a side effect; those helper methods are appended after the closing brace, so they become
		// sibling methods instead of nested text.
		writeMethod.append("startText();").append(lineSeparator);
		StringBuffer otherMethods = new StringBuffer();
		writeMethod.append(generateWriteMethodBody(dataFormat, otherMethods, ds).toString());
		writeMethod.append("return endText();").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);
		writeMethod.append(otherMethods.toString());
		return writeMethod;
	}
	
	/**
	 * The object name depends on getFieldObjectFormat, so a section field is named after its own
	 * section format while a plain field is named after its parent format.
	 */
	public static String getFieldObjectName(DataField df, DesignSpace ds) {
		return ds.getDataFormatObjectName( getFieldObjectFormat(df) );
	}

	
	/**
	 * Dispatches each field of the format, in order, to the generator for its kind and
	 * concatenates the returned call lines; sequences call back into this method, so nesting is
	 * handled by recursion. Any field that is not a SwiftField, SwiftSequence or SwiftCopyOfFields
	 * stops generation with a CGException naming its class.
	 */
	StringBuffer generateWriteMethodBody(
			DataFormat format, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer	= new StringBuffer();
		for(int p=0; p<format.getFieldCount(); p++) {
			DataField fld = format.getField(p);
			if(fld instanceof SwiftField) {
				SwiftField swiftField = (SwiftField)fld;
				StringBuffer fldCode = generateWriteMethod( swiftField,   otherMethods, ds);
				buffer.append(fldCode.toString());
			}else if(fld instanceof SwiftSequence) {
				SwiftSequence seq = (SwiftSequence)fld;
				StringBuffer code = generateWriteMethod( seq,   otherMethods, ds);
				buffer.append(code.toString());
			}else if( fld instanceof SwiftCopyOfFields ){
				SwiftCopyOfFields swiftCopyOfFields = (SwiftCopyOfFields) fld;
				StringBuffer code = generateCopyOfFieldsWriteCode(swiftCopyOfFields, otherMethods,   ds);
				buffer.append(code.toString());
			}else {
				throw new com.ixnodor.transform.design.codegen.CGException("Unknown field type  " + fld.getClass());
			}
		}
		return buffer;
	}
	
	/**
	 * Emits a helper writeCopyOfFields$<name>(parent) into otherMethods and returns the single
	 * call line for the caller. When the entry is optional, the generated body runs only if the
	 * field is not null; otherwise it runs every time.
	 */
	StringBuffer generateCopyOfFieldsWriteCode(
			SwiftCopyOfFields swiftCopyOfFields, StringBuffer otherMethods, 
			DesignSpace ds) throws CGException {
		String parentObjName = ds.getDataFormatObjectName( swiftCopyOfFields.getParentFormat() );
		String methodName = getCopyOfFieldsMethodName(swiftCopyOfFields, ds );
		String dfClassName = AbstractDesignSpace.replaceGeneric(  ds.getPackageQualifiedClassName(swiftCopyOfFields.getParentFormat())  ) ;
		otherMethods.append("void ").append(methodName).append("(").append(dfClassName).append(" ").append(parentObjName).append(") throws TransformException {").append(lineSeparator);
		if( swiftCopyOfFields.isOptional() ) {
			String isNullStr =   ds.getFieldIsNotNull( parentObjName,  swiftCopyOfFields);
			otherMethods.append("if(").append( isNullStr ).append(") {").append(lineSeparator);
		}
		// value1 receives the field's object value before the runtime writeCopyOfFields call;
		// value1 is assigned without a declaration, so it must resolve to an inherited member of
		// the generated class.
		String valueName = getVariableName( 1 );
		otherMethods.append( valueName + " = " ).append(   ds.getFieldAsObjectString( parentObjName, swiftCopyOfFields) ).append(";").append(lineSeparator);
		otherMethods.append("writeCopyOfFields(").append(parentObjName).append(", ").append(getQuotedString(swiftCopyOfFields.getName(), true)	) .append(")").append(";").append(lineSeparator);
		if( swiftCopyOfFields.isOptional() ) {
			otherMethods.append("}").append(lineSeparator);
		}
		otherMethods.append("}").append(lineSeparator);
		StringBuffer callBuffer = new StringBuffer();
		callBuffer.append(methodName).append("(").append(parentObjName).append(");").append(lineSeparator);
		return callBuffer;
	}
	
	/**
	 * The design space's toFieldName output is appended after a '$', which keeps these names apart
	 * from the writeField, writeOption and writeSequence methods.
	 */
	String getCopyOfFieldsMethodName(SwiftCopyOfFields swiftCopyOfFields, DesignSpace ds) {
		return "writeCopyOfFields$" + ds.toFieldName(swiftCopyOfFields.getName());
	}
	
	/**
	 * The name depends only on the sequence definition's name, for example a definition named B
	 * gives writeSequenceB.
	 */
	String getWriteSequenceMethodName(SwiftSequenceDef seqDef) {
		return "writeSequence" + seqDef.getName();
	}

	String getOptionCharLiteral(SwiftFieldOptionDef optionDef) {
		return getOptionCharLiteral(optionDef.getOption());
	}
	
	/**
	 * An empty option string becomes the literal (char)0 and any other option is wrapped in single
	 * quotes, so "K" yields 'K'; the option is expected to be a single character for the literal
	 * to compile.
	 */
	String getOptionCharLiteral(String c) {
		return c.equals("") ? "(char)0" : "'"+ c +"'"; 
	}
	
	/**
	 * For option "K" this yields "optionChar == 'K'". For the empty option it yields "optionChar
	 * == (char)0 || optionChar == ' '", so a blank or zero option character both select the
	 * option-less format.
	 */
	String generateIsOptionCheckCondition( String optionCharVarName, SwiftFieldOptionDef optionDef ){
		String toRet =  optionCharVarName + " == "+  getOptionCharLiteral( optionDef );
		if( optionDef.getOption().equals("") )
			toRet += " || "+  optionCharVarName +" == ' '"; 
		return toRet;
		
	}
	
	
	/**
	 * Produces a full declaration statement "DataObjectSection <sectionName> = <access>;" for the
	 * section read from its parent object; the SwiftSequence overload further down returns only
	 * the access expression.
	 */
	String generateGetSectionCode( DataFieldSection section, DesignSpace ds) throws CGException {
		DataFormat parentFormat = section.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		String secObjectName =  ds.getSectionObjectName(section);
		StringBuffer getSectionCode = new StringBuffer();
		getSectionCode.append("DataObjectSection").append(" ").append( secObjectName );
		getSectionCode.append( " = " + ds.getFieldAccessString( parentObjName, section   ) );
		getSectionCode.append(";").append(lineSeparator);
		return getSectionCode.toString();
	}
	
	/**
	 * Writes a helper writeField<suffix>(parent) into otherMethods and returns the call line. For
	 * a non-generic field it loops over every occurrence and picks the option from the option
	 * character; for a generic field it handles only the first occurrence and walks its qualifier
	 * fields. One writeOption method is also generated per enabled option.
	 */
	StringBuffer generateWriteMethod(
			SwiftField swiftField, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		String swiftFieldObjName = ds.getDataFormatObjectName(swiftField.getSectionFormat());
		String swiftFieldSecObjName = ds.getSectionObjectName(swiftField);
		String swiftFieldFormatClass = ds.getPackageQualifiedClassName(swiftField.getSectionFormat());
		
		String getFieldSectionCode = generateGetSectionCode( swiftField,  ds);
		
		SwiftFieldDef swiftFieldDef = swiftFieldInstance.getSwiftFieldDef();
		//--Generate options
		SwiftFieldOptionDef[] optionDefs = swiftField.getEnabledOptions();
		// Field 77E gets no per-option methods, because its call sites use the fixed
		// writeOption77E runtime method from generate77EOptionCallCode.
		if( !swiftField.getName().equals("77E") ) {
		for(int i=0; i< optionDefs.length; i++) {
			SwiftFieldOptionDef optionDef = optionDefs[i];
			StringBuffer optionCode = generateWriteOptionMethod(swiftField, optionDef, ds);
			otherMethods.append(optionCode.toString());
		}
		}
		
		//--Generate field code
		
		if( !  swiftFieldInstance.isGeneric() ) {
			// Non-generic path: the section declaration and constraint checks come before the
			// loop, so they run once per field rather than once per occurrence.
			buffer.append(getFieldSectionCode);
			// The unique suffix keeps loop variable names distinct when field loops are nested
			// inside sequence loops in the same generated method.
			String tempIt = "secIt" + ds.getSectionUniqueSuffix(swiftField);
			generateConstraintAssertionCode( swiftField, buffer,   ds);
			buffer.append("for(int ").append( tempIt).append(" = 0; ").append( tempIt).append(" < ").append(swiftFieldSecObjName).append(".getElementCount(); ").append("++").append(tempIt).append(") { ")
				.append(lineSeparator);
			buffer.append(swiftFieldFormatClass).append(" ").append(swiftFieldObjName).append(" = (").append(swiftFieldFormatClass).append(")").append(swiftFieldSecObjName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
			
			SwiftSubField fieldOptionSubField = swiftField.getFormatOptionSubField( true );
			// Invariant: an option subfield exists exactly when more than one option is enabled.
			// With a single option, no option character is read and that option's code runs
			// unconditionally.
			logassert( optionDefs.length > 1 ? fieldOptionSubField != null : fieldOptionSubField == null, "Inconsistent option subfield");
			String optionCharVarName = OPTION_CHAR_VAR_NAME;
			if( fieldOptionSubField != null ) {
				// The null check must come before the char read; the generated check calls
				// missingFormatOptionError and then continue, which is valid only because this
				// code sits inside the occurrence loop.
				ensureFormatOptionNotNull(swiftFieldObjName,  fieldOptionSubField, buffer,   ds);
			
				buffer.append("char ").append(optionCharVarName).append(" = ").append(ds.getFieldAccessString( swiftFieldObjName ,  fieldOptionSubField )).append(";").append(lineSeparator);
			}
			// Options become an if / else if chain on the option character, in the order of
			// getEnabledOptions; without an option subfield, each option's code is emitted with no
			// condition.
			for(int i=0; i< optionDefs.length; i++) {
				SwiftFieldOptionDef optionDef = optionDefs[i];
				
				
				if( fieldOptionSubField != null ) {
					if( i>0 ) {
						buffer.append("else ");
					}
					buffer.append("if(").append(generateIsOptionCheckCondition( optionCharVarName,  optionDef)).append(") {").append(lineSeparator);
				}
				// Each subfield named by the option is copied into value<p+1>, where p is its
				// position in the option's field name list. generateWriteOption numbers variables
				// from the same list, so the option method reads exactly the slots filled here.
				List fieldNameList = optionDef.getFieldNames();
				for(int p=0; p<fieldNameList.size(); p++) {
					String fldName = (String)fieldNameList.get(p);
					SwiftSubField subField = swiftField.getSwiftSubField( fldName );
					String varName =  getVariableName( p +1 );
					// If the subfield type is String will assign the value directly.
					if (subField.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
						buffer.append(varName).append(" = ").append( ds.getFieldAsObjectString(swiftFieldObjName, subField) ).append(";").append(lineSeparator);
					}
					// If the subfield type is not String will toStringValue.
					else {
						buffer.append(varName).append(" = ").append("toStringValue(").append( ds.getFieldAsObjectString(swiftFieldObjName, subField) ).append(");").append(lineSeparator);
					}
				}
				
				// For 77E the call passes the format text to writeOption77E instead of calling a
				// per-option method.
				if( swiftField.getName().equals("77E")) {
					buffer.append( generate77EOptionCallCode( swiftField, optionDef,  swiftFieldObjName, ds).toString() );
				}else { 
					buffer.append( generateOptionCallCode( swiftField, optionDef,  swiftFieldObjName, ds).toString());
				}
				if(  fieldOptionSubField != null ) {
				    buffer.append("}").append(lineSeparator) ;
				}
			}
		
			// The closing else exists only when there is an if chain to close, meaning more than
			// one option; it reports the field tag and the unmatched option character at runtime.
			if(optionDefs.length > 1 ) {
				buffer.append("else {").append(lineSeparator);
				buffer.append("throwFormatOptionError(")
					.append( swiftFieldInstance.getSwiftFieldDef().getTag()  )
					.append(", ").append(optionCharVarName).append(");").append(lineSeparator);
				buffer.append("}").append(lineSeparator);
			}
			
			//-- End for loop for each section 
			buffer.append("}").append(lineSeparator);
		}else {
			// Generic path: assertFieldConstraints checks the field section, and only element 0 is
			// written when the section is not empty, so further occurrences are not visited here.
			buffer.append(getFieldSectionCode);
			// Assert the constraints
			buffer.append("assertFieldConstraints(").append(swiftFieldSecObjName).append(");").append(lineSeparator);
			buffer.append("if(").append(swiftFieldSecObjName).append(".getElementCount() > 0) {").append(lineSeparator);
			buffer.append(swiftFieldFormatClass).append(" ").append(swiftFieldObjName).append(" = (").append(swiftFieldFormatClass).append(")").append(swiftFieldSecObjName).append(".getElement(").append(0).append(");").append(lineSeparator);
			//--Generate code for each group of qualifiers
			generateConstraintAssertionCode( swiftField, buffer,  ds);
			DataFormat swiftFieldFormat = swiftField.getSectionFormat();
			// Every field of a generic field's section format must be a SwiftQualifierField; any
			// other field kind fails generation.
			for(int k=0; k<swiftFieldFormat.getFieldCount(); k++) {
				DataField fld = swiftFieldFormat.getField(k);
				if( !(fld instanceof SwiftQualifierField) )
					throw new CGException("Unknown field type");
				SwiftQualifierField swiftQualifierField = (SwiftQualifierField)fld;
				SwiftFieldQualifierDef qualifierDef = swiftQualifierField.getSwiftFieldQualifier();

				String swiftQualifierFieldObjName = ds.getDataFormatObjectName(swiftQualifierField.getSectionFormat());
				String swiftQualifierSecObjectName = ds.getSectionObjectName(swiftQualifierField);
				String swiftQualifierFormatClass = ds.getPackageQualifiedClassName( swiftQualifierField.getSectionFormat() );
				String getQualifierFieldSectionCode = generateGetSectionCode( swiftQualifierField, ds);
				SwiftSubField fieldOptionSubField = swiftQualifierField.getFormatOptionSubField( true );
				String optionCharVarName = "optionChar";
				buffer.append(getQualifierFieldSectionCode);
				
				String tempIt = "secIt" + ds.getSectionUniqueSuffix(swiftQualifierField);
				
				// Qualifier constraints are asserted per qualifier section, before that
				// qualifier's occurrence loop.
				buffer.append("assertQualifierConstraints(").append( swiftQualifierSecObjectName) .append( ");" ).append(lineSeparator);
				//-- START for loop for each section 		
				buffer.append("for(int ").append( tempIt).append(" =0; ").append( tempIt).append(" < ").append(swiftQualifierSecObjectName).append(".getElementCount(); ").append("++").append(tempIt).append(") { ")
					.append(lineSeparator);
				buffer.append(swiftQualifierFormatClass).append(" ").append(swiftQualifierFieldObjName).append(" = (").append(swiftQualifierFormatClass).append(")").append(swiftQualifierSecObjectName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
					
				
				//--Generate the optional component only when the plural option exists
				if( fieldOptionSubField != null ) {
					ensureFormatOptionNotNull(swiftQualifierFieldObjName,  fieldOptionSubField, buffer,   ds);

					buffer.append("char ").append(optionCharVarName).append(" = ").append(ds.getFieldAccessString( swiftQualifierFieldObjName ,  fieldOptionSubField )).append(";").append(lineSeparator);
				}
				
				
				// value1 is set to the qualifier string from the definition, not read from the
				// data, so every qualifier's option method and error call sees the qualifier code
				// in slot 1.
				String qualifierValueName = getVariableName( 1 );
				buffer.append( qualifierValueName + " = " + getQuotedString(qualifierDef.getQualifier(), true) + ";" ).append(lineSeparator);
				
				SwiftFieldOptionDef[] qualifierOptionDefs = swiftQualifierField.getEnabledOptions();
				// Same invariant as for non-generic fields, checked per qualifier: an option
				// subfield exists exactly when more than one option is enabled.
				logassert( qualifierOptionDefs.length > 1 ? fieldOptionSubField != null : fieldOptionSubField == null, 
						  "Inconsistent format option subfield for " + swiftQualifierField + " of "+ swiftField);
				for(int i=0; i< qualifierOptionDefs.length; i++) {
					SwiftFieldOptionDef optionDef = qualifierOptionDefs[i];
					if( fieldOptionSubField != null ) {
						if( i>0 ) {
							buffer.append("else ");
						}
						buffer.append("if(").append(generateIsOptionCheckCondition( optionCharVarName,  optionDef)).append(") {").append(lineSeparator);
					}
					List fieldNameList = optionDef.getFieldNames();
					for(int p=0; p<fieldNameList.size(); p++) {
						String fldName = (String)fieldNameList.get(p);
						// "Qualifier" is skipped because its value already comes from the
						// definition; the other names keep the p+1 slot so numbering still matches
						// the option method.
						if (!fldName.equals("Qualifier")) {
							SwiftSubField subField = swiftQualifierField
									.getSwiftSubField(fldName);
							logassert(subField != null, "Subfield lookup for "
									+ fldName + " failed");
							String varName = getVariableName(p + 1);
							// If the subfield type is String will assign the value
							// directly.
							if (subField.getType().equals(
									DataTypeConstants.DESIGNER_STRING_TYPE)) {
								buffer.append(varName).append(" = ").append(
										ds.getFieldAsObjectString(
												swiftQualifierFieldObjName,
												subField)).append(";").append(
										lineSeparator);
							}
							// If the subfield type is not String will toStringValue.
							else {
								buffer.append(varName).append(" = ").append(
										"toStringValue(").append(
										ds.getFieldAsObjectString(
												swiftQualifierFieldObjName,
												subField)).append(");").append(
										lineSeparator);
							}
						}
					}
					// Option methods for qualifiers are named from the enclosing SwiftField, while
					// the object passed is the qualifier element.
					buffer.append( 
							generateOptionCallCode( swiftField, optionDef,  swiftQualifierFieldObjName, ds).toString());
					if(  fieldOptionSubField != null ) {
				       buffer.append("}").append(lineSeparator) ;
					}
				}
				
				if(qualifierOptionDefs.length > 1 ) {
					buffer.append("else {").append(lineSeparator);
					// Unlike the non-generic case, the error call also passes the qualifier value
					// so a bad option can be reported against its qualifier.
					buffer.append("throwFormatOptionError(")
						.append("" + swiftFieldInstance.getSwiftFieldDef().getTag()  + "")
						.append(", ").append(optionCharVarName)
						.append(", ").append(qualifierValueName)
						.append(");").append(lineSeparator);
					buffer.append("}").append(lineSeparator);
				}
				
				
				//-- End for loop for each qualifier section
				buffer.append("}").append(lineSeparator);					
			}
			
			//-- End of the element count check
			buffer.append("}").append(lineSeparator);
		}
		
		// The code built in buffer becomes the body of writeField<suffix>, whose parameter is the
		// parent object under the name the body's access expressions use, so the caller passes its
		// own object variable.
		String methodName = getWriteSwiftFieldMethodName( swiftField, ds);
		DataFormat parentFormat = swiftField.getParentFormat();
		String seqObjectName = ds.getDataFormatObjectName(parentFormat);
		
		String dfClassName = AbstractDesignSpace.replaceGeneric(  ds.getPackageQualifiedClassName(parentFormat) )  ;
		otherMethods.append("void ").append(methodName).append("(").append(dfClassName).append(" ").append(seqObjectName).append(") throws TransformException {").append(lineSeparator);
		otherMethods.append(buffer.toString());
		otherMethods.append("}").append(lineSeparator);
		StringBuffer callBuffer = new StringBuffer();
		callBuffer.append(methodName).append("(").append(seqObjectName).append(");").append(lineSeparator);
		return callBuffer;
	}

	/**
	 * Emits a guard that reports a missing option through missingFormatOptionError and skips the
	 * current element with continue; callers must place it inside a generated loop.
	 */
	private void ensureFormatOptionNotNull(String swiftQualifierFieldObjName,
			SwiftSubField fieldOptionSubField, StringBuffer buffer, DesignSpace ds)
			throws CGException {
		buffer.append("if(").append( ds.getFieldIsNull( swiftQualifierFieldObjName, fieldOptionSubField)  ).append(") {").append(lineSeparator);
		buffer.append("missingFormatOptionError(").append(swiftQualifierFieldObjName).append( ");" ).append(lineSeparator);
		buffer.append( "continue;").append(lineSeparator);
		buffer.append( "}" ).append(lineSeparator);
	}
	
	/**
	 * Uses the section's unique suffix, so two fields with the same tag in different places get
	 * different method names.
	 */
	String getWriteSwiftFieldMethodName(SwiftField fld, DesignSpace ds) {
		return "writeField" + ds.getSectionUniqueSuffix( fld );
	}
		
	
	/**
	 * Routes by runtime type to the SwiftField or SystemMessageField naming rule; any other field
	 * kind is a CGException.
	 */
	String getWriteOptionMethodName( DataField field,
				SwiftFieldOptionDef optionDef, DesignSpace ds) throws CGException {
		if( field instanceof SwiftField ) {
			SwiftField swiftField = (SwiftField)field;
			return getWriteOptionMethodName(swiftField, optionDef, ds);
		}else if(field instanceof SystemMessageField) {
			SystemMessageField messageField = (SystemMessageField)field;
			return getWriteOptionMethodName(messageField, optionDef, ds);
		}else
			throw new CGException("Unrecognized type " + field + "");
	}
	
	/**
	 * Appends tag plus option only when the field name differs from it. For tag 50 with option K,
	 * a field named "50K" gets writeOption<suffix>, while a field named "50a" gets
	 * writeOption<suffix>50K.
	 */
	String getWriteOptionMethodName(SwiftField field, SwiftFieldOptionDef optionDef, DesignSpace ds) {
		String fieldName = field.getName();
		SwiftFieldDef fieldDef = field.getSwiftFieldInstance().getSwiftFieldDef();
		String tagName = fieldDef.getTag()  + optionDef.getOption();
		String toRet = "writeOption" + ds.getSectionUniqueSuffix( field );
		
		
		if(!fieldName.equals(tagName))
			toRet +=  tagName;
		return toRet;
	}
	
	/**
	 * Each option method wraps its body in start/end field calls: the tag and option literal open
	 * the field, the generated writer calls fill it, and endField closes it. The format text is
	 * emitted as a comment in the generated source.
	 */
	StringBuffer generateWriteOptionMethod(SwiftField field, SwiftFieldOptionDef optionDef, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		
		String methName = getWriteOptionMethodName( field, optionDef, ds);
		String fieldObjectName = ds.getDataFormatObjectName( field.getSectionFormat() );
		
		buffer.append("void ").append( methName ).append("(DataObject ").append( fieldObjectName ).append(") throws SwiftException {").append(lineSeparator);
		
		//-- Generate comment
		String comment = "// " + optionDef.getFormat() + "\t" + optionDef.getSpecification() +  lineSeparator;
		buffer.append( comment );
		
		SwiftFieldDef fieldDef = field.getSwiftFieldInstance().getSwiftFieldDef();
		// Generic and non-generic fields open with different runtime calls; the option literal
		// follows getOptionCharLiteral, so an empty option passes (char)0.
		buffer.append( field.isGeneric() ? "startGenericField" :"startNonGenericField");
		buffer.append("(").append(fieldDef.getTag()).append(", ").append(  getOptionCharLiteral( optionDef) ).append(");").append(lineSeparator);
		
		String code = generateWriteOption( optionDef, field,  ds);
		buffer.append( code );
		buffer.append("endField();").append(lineSeparator);
		
		buffer.append("} ").append(lineSeparator);
		return buffer;
	}
	
	/**
	 * Sections map to their own section format and other fields to the format that contains them;
	 * this decides which object variable the generated code reads.
	 */
	public static DataFormat getFieldObjectFormat(DataField field) {
		DataFormat format;
		if( field instanceof DataFieldSection ) {
			DataFieldSection sec = (DataFieldSection)field;
			format = sec.getSectionFormat();
		}else {
			format = field.getParentFormat();
		}
		return format;
	}
	
	/**
	 * Builds "writeOption77E(<obj>,"<text>");" where text is the format before "(Text1)", or else
	 * before "(Text)". A marker at position 0 or absent leaves the text empty; "ABC(Text)" would
	 * give "ABC".
	 */
	StringBuffer generate77EOptionCallCode(SwiftField field, SwiftFieldOptionDef optionDef, String fieldObjectName, DesignSpace ds) {
		StringBuffer callCode = new StringBuffer();
		String methName = "writeOption77E";
		String val = optionDef.getFormat() + "\t" + optionDef.getSpecification() +  lineSeparator;
		String field77Format = "";
		if(val.indexOf("(Text1)") > 0)
		field77Format = val.substring(0, val.indexOf("(Text1)")).trim();
		else if(val.indexOf("(Text)") > 0)
			field77Format = val.substring(0, val.indexOf("(Text)")).trim();
		callCode.append(methName).append("("+fieldObjectName+",\"" +field77Format+"\");").append(lineSeparator);
		return callCode;
	}
	
	/**
	 * The method name comes from the same naming rule as the option methods, so the call always
	 * matches a generated option method.
	 */
	StringBuffer generateOptionCallCode(DataField field, SwiftFieldOptionDef optionDef, String fieldObjectName, DesignSpace ds) throws CGException {
		StringBuffer callCode = new StringBuffer();
		String methName = getWriteOptionMethodName( field, optionDef, ds);
		callCode.append(methName).append("(").append(fieldObjectName).append(");").append(lineSeparator);
		return callCode;
	}
	
	/**
	 * Linear search by equals returning the first index, or -1 when absent; generateWriteOption
	 * uses it to map field names to variable slots.
	 */
	int find(List list, Object toFind) {
		for(int i=0; i< list.size(); i++) {
			if( list.get(i).equals(toFind) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * An option may allow several parsing formats; all but the last are guarded by a condition on
	 * which values are present, and the last is the fallback. With three formats the result is
	 * "if(c1){A} else { if(c2){B} else { C", and the second loop closes the two open else blocks.
	 */
	String generateWriteOption(SwiftFieldOptionDef optionDef, DataField swiftField, DesignSpace ds) throws CGException {
		List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
		StringBuffer codeBuffer = new StringBuffer();
		for(int k=0; k< swiftParsingFormatList.size(); k++ ) {
			SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat)swiftParsingFormatList.get(k);
			StringBuffer condition = new StringBuffer();
			String codeStr =  generateWriteOption(swiftParsingFormat, optionDef, swiftField, condition, ds);
			if( k != (swiftParsingFormatList.size()-1) ) {
				// Every format except the last must produce a non-empty condition, otherwise the
				// generated if would be empty.
				logassert( condition.length() > 0, "Condition expected for multiple format " + swiftParsingFormat.getFormat() + " - "+ condition);
				codeBuffer.append("if(").append(condition.toString()).append(") {").append(lineSeparator);
				codeBuffer.append( codeStr ).append(lineSeparator);
				codeBuffer.append("}").append(lineSeparator);
				codeBuffer.append("else { ").append(lineSeparator);
			}else {
				//-- For the last format we don't need to check the condition
				codeBuffer.append( codeStr ).append(lineSeparator);
			}
		}
		
		for(int k=1; k< swiftParsingFormatList.size(); k++ ) {
			codeBuffer.append("} ").append(lineSeparator);
		}
		
		return codeBuffer.toString();
	}
	
	/**
	 * Emits the writer code for one parsing format and, through the condition buffer, the
	 * expression that selects it: required values must be non-null and option fields absent from
	 * this format must be null.
	 */
	String generateWriteOption(SwiftParsingFormat swiftParsingFormat, SwiftFieldOptionDef optionDef, DataField swiftField, StringBuffer condition, DesignSpace ds )
	throws CGException
	{
		FieldFormat format = swiftParsingFormat.getFieldFormats();
		if( format == null ) {
			log.error("Error parsing " + optionDef.getFormat() + "");
		}
		String objectName = getFieldObjectName(swiftField, ds);
		CompoundFormatSpec spec = format.getCompoundFormatSpec();
		List fieldNameList = ParsingHelper.parseFieldNames(  swiftParsingFormat.getSpecification().trim() );
		List formats =	format.getFormats();
		
		// Each format spec pairs with one field name from the specification text by position, so
		// the counts must match.
		if( formats.size() != fieldNameList.size()) {
			throw new CGException("Format mismatch " + formats);
		}
		
		//--Generate optional conditions if any
		List allFieldNames = optionDef.getFieldNames();
		StringBuffer decimalValidationBuffer = new StringBuffer();
		
		// Each spec is tagged with its variable and field name before generateFormatWriter runs;
		// the writer reads these associations, so this loop must come first.
		for(int i=0; i<formats.size(); i++) {
			FormatSpec formatSpec = (FormatSpec)formats.get(i);
			String fieldName = (String)fieldNameList.get(i);
			// The variable slot comes from the field's position in the full option list, not in
			// this format. For option fields [Account, Name], a format holding only Name writes
			// from value2.
			int allIndex = find(allFieldNames, fieldName);
			String varName =  getVariableName(allIndex+1);
			formatSpec.setAssociation( varName );
			formatSpec.setFieldName( fieldName );
			if( !spec.isOptionalSpec(formatSpec) ) {
				if( condition.length() > 0 )
					condition.append(" && ");
				// A required value adds "(valueN != null)". For the [Account, Name] option with
				// only a required Name, this loop gives "(value2 != null)".
				condition.append("(").append(varName).append( " != null" ).append(")");
			}
			
			if( swiftField  instanceof SwiftField ) {
				SwiftInputParserCG.generateDecimalValidation(fieldName, optionDef, (SwiftField)swiftField, allFieldNames, varName, decimalValidationBuffer, false, ds);
			}
			
		}
		
		// Option fields not present in this format must be null, so that example ends as "(value2
		// != null) && (value1 == null)".
		for(int i=0; i< allFieldNames.size(); i++) {
			String fieldName = (String)allFieldNames.get( i );
			if( find( fieldNameList, fieldName ) == -1 ) {
				String varName = getVariableName(i+1);
				if( condition.length() > 0 )
					condition.append(" && ");
				condition.append("(").append(varName).append( " == null" ).append(")");
			}
		}
		
		
		//--Generate the format
		String valueName = "Dummy";
		String fieldName = "Dummy";
		if( formats.size() == 1 ) {
			fieldName = (String)fieldNameList.get(0);
			int allIndex = find(allFieldNames, fieldName);
			valueName =  getVariableName(allIndex+1);
		}
		ValueCode code = new ValueCode(valueName, objectName, fieldName);
		generateFormatWriter(objectName, spec, spec, code);
		
		//--Record the code
		String codeStr = "" ;
		// Decimal validation code, gathered per field above, is placed before the writer calls so
		// values are checked before any output.
		if( decimalValidationBuffer.length() > 0 ) {
			codeStr += decimalValidationBuffer;
		}
		codeStr +=  code.getCode();
		
		return codeStr;
	}
	
	/**
	 * Slots 1 to 9 are plain names such as value3; from 10 on the name becomes an array element,
	 * for example value[12].
	 */
	static String getVariableName(int fieldIndex) {
		String varName = "value" + fieldIndex;
		if( fieldIndex >= 10 )
			varName = "value[" + fieldIndex + "]";
		return varName;
	}
	
	/**
	 * Accumulates generated statements for one spec subtree, together with the variable, object
	 * and field names its writer calls use. Entries are separated by line separators, with none
	 * before the first or after the last.
	 */
	static class ValueCode
	{
		ValueCode(String varName, String objectName, String fieldName) {
			this.varName = varName;
			this.fieldName = fieldName;
			this.objectName = objectName;
		}
		
		String getVariableName() {
			return varName;
		}
		
		public String getFieldName() {
			return fieldName;
		}

		public String getObjectName() {
			return objectName;
		}
		
		/**
		 * Gives the object and quoted field name arguments passed to writer calls; for object fld
		 * and field Name it yields fld, "Name".
		 */
		public String getFieldNameLiteral() {
			return   objectName + ", " + getQuotedString(fieldName, true);
		}
		
		public String getCommaFieldNameLiteral() {
			return  ", " + getFieldNameLiteral();
		}

		/**
		 * Comments are written without a separating space after //, and they take no semicolon.
		 */
		void addComment(String rhs) {
			addLineFeed();
			buffer.append("//");
			buffer.append( rhs );
		}
		
		/**
		 * Value writes get a trailing semicolon and mark the buffer as holding a value.
		 */
		void addValue(String rhs) {
			addLineFeed();
			buffer.append( rhs );
			buffer.append(";");
			hasValue = true;
		}
		
		void addSkip(String skipString) {
			addLineFeed();
			buffer.append( skipString ).append(";");
		}
		
		/**
		 * Raw lines are added without a semicolon, so callers use this for braces and already
		 * complete code blocks.
		 */
		void addLine(String lineStr) {
			addLineFeed();
			buffer.append( lineStr );
		}
		
		private void addLineFeed() {
			if(buffer.length() > 0)
				buffer.append(lineSeparator);
		}

		String getCode() {
			return buffer.toString();
		}
	
		String varName; 
		private String fieldName;
		private String objectName;
		StringBuffer buffer = new StringBuffer();	
		boolean hasValue;
	}
	
	
	/**
	 * Recursively turns a format spec tree into writer calls added to valueCode. Optional specs
	 * that refer to variables and are not auto-generatable are wrapped in an if that is true when
	 * any of those variables is set. Separators, simple specs, signs and compounds each map to
	 * their own calls.
	 */
	void generateFormatWriter(String objectName, CompoundFormatSpec rootSpec, FormatSpec spec, ValueCode valueCode)
	{
		StringBuffer conditionBuffer = null;
		if( rootSpec.isOptionalSpec(spec) )
		{
			String [] vars= getFormatSpecVariables(spec);
			// The guard joins every variable below the spec, for example "if (value2!= null ||
			// value3!= null) {". A spec with no variables is written unconditionally, and its
			// brace is closed at the end of this method.
			if( (vars.length > 0) && !SwiftParsingFormat.isAutoGeneratableSpec(spec) ) {
				conditionBuffer = new StringBuffer();
				for(int i=0; i< vars.length; i++) {
					if( conditionBuffer.length() > 0 )
						conditionBuffer.append(" || ");
					conditionBuffer.append( vars[i]).append("!= null");
				}
				valueCode.addLine("if (" + conditionBuffer + ") {");
			}
		}
		
		//--Sep
		if(spec instanceof SeparatorFormatSpec) {
			// Only colon, slash, double slash and CRLF separators produce output.
			SeparatorFormatSpec sep = (SeparatorFormatSpec)spec;
			// Any other type writes nothing.
			switch(sep.getSeparatorType()){
				case SeparatorFormatSpec.COLON_SEPARATOR:
					valueCode.addSkip( "fieldWriter.writeColon()" );
				break;
				case SeparatorFormatSpec.SLASH_SEPARATOR:
					valueCode.addSkip( "fieldWriter.writeSlash()" );
				break;
				case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
					valueCode.addSkip( "fieldWriter.writeDoubleSlash()" );
				break;
				case SeparatorFormatSpec.CRLF_SEPARATOR:
					valueCode.addSkip( "fieldWriter.writeCRLF()" );
				break;
				default:
				break;
			}
		}
		
		//--Simple
		if( spec instanceof SimpleFormatSpec)
		{
			SimpleFormatSpec simple = (SimpleFormatSpec)spec;
			boolean exact = simple.isExact();
			int length = simple.getLength();
			char type = simple.getType();
			String charSetName = SwiftInputParserCG.getCharSetName( type );
			// The simple spec's type letter picks the writer call, and the charset argument comes
			// from SwiftInputParserCG for that letter; letters not listed here emit nothing.
			switch( type ){
				case 'a':
				case 'n':
				case 'h':
				case 'c':
				case 'd':
				{
					int lines = simple.getLines();
					// A line count of zero means single-line: length and exactness go to
					// writeSubField. Otherwise writeMultiLineSubField receives the line count and
					// per-line length, and the exact flag is not passed. For example, 4 lines of
					// 35 gives "..., value2, 4, 35, obj, "Name")".
					if( lines == 0 ) {
						valueCode.addValue("fieldWriter.writeSubField(" +
								charSetName + ", " +
								valueCode.getVariableName() 
								+ ", "+length + ", " + exact +  valueCode.getCommaFieldNameLiteral()
								+ ")" );
					}else {
						valueCode.addValue("fieldWriter.writeMultiLineSubField(" +
								charSetName + ", " +
								valueCode.getVariableName() 
								+ ", " + lines + ", "+ length +  valueCode.getCommaFieldNameLiteral()  
								+ ")" );
					}
				}
				break;
				// Type 'e' writes spaces only, either exactly length or at most length, and reads
				// no variable.
				case 'e':
				{
					if (exact) {
						valueCode.addValue("fieldWriter.writeSpaceExact("
								+  length
								+ ")");
					} else {
						valueCode.addValue("fieldWriter.writeSpaceMax("
								+  length
								+ ")");
					}
				}
				break;
				// Literal specs write their fixed text and need no data value.
				case 'l':
				{
					valueCode.addValue("fieldWriter.writeLiteral("
							+ getQuotedString(simple.getLiteral(), true)
							+ ")");
				}
				break;
				case 'x':	
				case 'y':
				case 'z':
				{
					// For 'x', 'y' and 'z', an exact length always uses the single-line writer
					// even if a line count is set; only non-exact specs consider lines.
					if (exact) {
						valueCode.addValue("fieldWriter.writeSubField(" +
								charSetName + ", " +
								valueCode.getVariableName() 
								+ ", "+length + ", " + exact +  valueCode.getCommaFieldNameLiteral() 
								+ ")" );
					}else{
						int lines = simple.getLines();
						if( lines == 0 ) {
							valueCode.addValue("fieldWriter.writeSubField(" +
									charSetName + ", " +
									valueCode.getVariableName() 
									+ ", "+length + ", " + exact +  valueCode.getCommaFieldNameLiteral()
									+ ")" );
						}else {
							valueCode.addValue("fieldWriter.writeMultiLineSubField(" +
									charSetName + ", " +
									valueCode.getVariableName() 
									+ ", " + lines + ", "+ length +  valueCode.getCommaFieldNameLiteral()  
									+ ")" );
						}
					} 
				}
				break;
				
			}
		}
		
		
		//--Sign
		if( spec instanceof SignFormatSpec) {
			// A sign spec writes from its associated variable together with the object and field
			// name.
			valueCode.addValue("fieldWriter.writeSign(" + valueCode.getVariableName() + valueCode.getCommaFieldNameLiteral() +  ")");
		}
		
		//--Compound
		if( spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
			
			ValueCode genCode = null;
			
			// A field compound stands for one field, written as leading separators, its value and
			// then trailing separators. A non-field compound is just a sequence of sub-specs.
			boolean field = cmpSpec.isField();
			if( field ) {
				String association = (String)cmpSpec.getAssociation();
			
				SeparatorFormatSpec [] specs = cmpSpec.getLeadingSeparators();
				for(int i=0; i<specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					// Separators do not read any value, so each leading separator is written
					// through a temporary ValueCode with placeholder names and its code copied in.
					genCode = new ValueCode("vals", "", "valf");
					generateFormatWriter( objectName, rootSpec, nextSpec, genCode);
					valueCode.addLine( genCode.getCode() );
				}
				
				SimpleFormatSpec simpleFormatSpec = cmpSpec.getSingleSimpleFormatSpec() ;
				if( simpleFormatSpec  != null ) {
					// A compound that wraps a single simple spec is written as that spec using the
					// caller's variable and names.
					generateFormatWriter( objectName, rootSpec, simpleFormatSpec, valueCode);
				}else if( SwiftParsingFormat.isAutoGeneratableSpec(spec) ) {
					for(int i=0; i<cmpSpec.getFormatSpecCount(); i++) {
						FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
						String ass = (String)nextSpec.getAssociation();
						String assFieldName = nextSpec.getFieldName();
						if( ass == null ) {
							ass = "valS";
							assFieldName = ass;
						}
						
						genCode   = new ValueCode( ass, objectName, assFieldName );
						generateFormatWriter( objectName, rootSpec, nextSpec, genCode);
						valueCode.addLine( genCode.getCode() );
					}
				} else {
					// Any other field compound is written as one string from its format text,
					// which first loses its optional brackets and outer separators and is also
					// added as a comment.
					String compoundSpec = cmpSpec.getFormatText();
					compoundSpec = stripSeparators(compoundSpec);
					valueCode.addComment( compoundSpec ); //Set the comment
					// One specific compound format text is routed to writeBICValue; all other
					// texts go to writeCompoundString with the stripped format text.
					if(compoundSpec.equals("4!a2!a2!c[3!c]"))
					{
						valueCode.addValue("fieldWriter.writeBICValue(" 
								+ valueCode.getVariableName()
								+ valueCode.getCommaFieldNameLiteral() 
								+")");
					}else
					valueCode.addValue("fieldWriter.writeCompoundString(" 
														+ valueCode.getVariableName()
														+ valueCode.getCommaFieldNameLiteral()
														+  ", "
														+ getQuotedString( compoundSpec, true ) 
														+")");
				}
				
				specs = cmpSpec.getTrailingSeparators();
				for(int i=0; i<specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					genCode   = new ValueCode( "vals", objectName, "vals" );
					generateFormatWriter( objectName, rootSpec, nextSpec, genCode);
					valueCode.addLine( genCode.getCode() );
				}
			}else {
				// Each child of a non-field compound is written with its own association and field
				// name, or "valS" when it has none, and its code is appended line by line.
				for(int i=0; i<cmpSpec.getFormatSpecCount(); i++) {
					FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
					String name = (String)nextSpec.getAssociation();
					String fieldName = nextSpec.getFieldName();
					if( name == null ) {
						name = "valS";
						fieldName = "valS";
					}
					
					genCode   = new ValueCode( name, objectName, fieldName );
					generateFormatWriter( objectName, rootSpec, nextSpec, genCode);
					valueCode.addLine( genCode.getCode() );
				}
			}
		}
		
		// Closes the optional guard opened at the top of this call, so the if and its brace are
		// always emitted as a pair.
		if( conditionBuffer != null ) {
			valueCode.addLine( "}" );
		}
		
	}

	/**
	 * Order matters: surrounding brackets are removed first, then CRLF, "//" and "/" at either
	 * end. For example "[//16x]" becomes "//16x" and then "16x"; stripping "/" before "//" would
	 * leave "/16x".
	 */
	private String stripSeparators(String compoundSpec) {
		compoundSpec = stripOptional(compoundSpec);
		compoundSpec = stripSeparator(compoundSpec, "CRLF");
		compoundSpec = stripSeparator( compoundSpec, "//");
		compoundSpec = stripSeparator( compoundSpec, "/");
		return compoundSpec;
	}

	/**
	 * Removes at most one copy of the separator from the start and one from the end.
	 */
	private String stripSeparator(String compoundSpec, String subFieldValue) {
		
		if( compoundSpec.startsWith( subFieldValue) ) {
			compoundSpec = compoundSpec.substring(subFieldValue.length());
		}
		
		if( compoundSpec.endsWith( subFieldValue) ) {
			compoundSpec = compoundSpec.substring(0, compoundSpec.length() - subFieldValue.length());
		}
		return compoundSpec;
	}

	/**
	 * A leading "[" drops both the first and the last character, which assumes the text is
	 * enclosed in brackets.
	 */
	private String stripOptional(String compoundSpec) {
		if( compoundSpec.startsWith("[" ))
			compoundSpec = compoundSpec.substring(1, compoundSpec.length()-1);
		return compoundSpec;
	}
	
	
	/**
	 * Collects the association names under a spec in depth-first order; generateFormatWriter joins
	 * them into its optional guard.
	 */
	String[] getFormatSpecVariables(FormatSpec spec){
		List vars = new Vector();
		getFormatSpecVariables(spec, vars);
		return (String[]) vars.toArray( new String[vars.size()]);
	}
	
	
	/**
	 * A named spec stands for its whole subtree, so descent happens only into unnamed compounds.
	 */
	void getFormatSpecVariables(FormatSpec spec, List list) {
		String name = (String)spec.getAssociation();
		if( name != null )
			list.add( name );
		if( (name == null) && (spec instanceof CompoundFormatSpec) ) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
			for(int i=0; i<cmpSpec.getFormatSpecCount(); i++) {
				FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
				getFormatSpecVariables(nextSpec, list);
			}
		}
	}
	
	/**
	 * Generates writeSequence<name>(DataObjectSection) into otherMethods and returns one call that
	 * passes the section access expression directly. The body checks sequence constraints, then
	 * writes each occurrence between startSequence and endSequence.
	 */
	StringBuffer generateWriteMethod(
			SwiftSequence seq, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
		String name = getWriteSequenceMethodName(seqDef);
		
		String seqSectionObjName = ds.getSectionObjectName(seq);
		String tempIt = "secIt" + ds.getSectionUniqueSuffix( seq );
		
		// The body of the contained fields is generated before this method's text, so their helper
		// methods reach otherMethods first; the order of methods in the class does not matter to
		// Java.
		DataFormat seqFmt = seq.getSectionFormat();
		String secDataFormatObjName = ds.getDataFormatObjectName(seqFmt);
		String sectionFormatClass = ds.getPackageQualifiedClassName( seqFmt );
		
		//--Sequence field write code
		StringBuffer seqCodeBuffer = generateWriteMethodBody(seqFmt, otherMethods, ds);
		
		buffer.append("void ").append(name).append("(DataObjectSection ").append(seqSectionObjName).append(") throws TransformException {").append(lineSeparator);
		//assertion code
		buffer.append("assertSequenceConstraints(").append( seqSectionObjName ).append(");").append(lineSeparator);

		// startSequence sits inside the try, so the finally block's endSequence runs even when
		// writing an occurrence throws.
		buffer.append("try {").append(lineSeparator);
		buffer.append("startSequence(").append(getQuotedString(seqDef.getName(), true)).append(");").append(lineSeparator);
		
		//-- START for loop for each section 
		buffer.append("for(int ").append( tempIt).append(" =0; ").append( tempIt).append(" < ").append(seqSectionObjName).append(".getElementCount(); ").append("++").append(tempIt).append(") { ").append(lineSeparator);
		buffer.append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = (").append(sectionFormatClass).append(")").append(seqSectionObjName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
		
		// Block-delimited sequences wrap each occurrence's fields in writeBlockStart and
		// writeBlockEnd with the definition's code, so the start marker must precede the fields
		// and the end marker follow them.
		if( seqDef.isBlockDelimited() ){
			buffer.append( generateDelimiterFieldCode( secDataFormatObjName, seqDef, true).toString() ).append(lineSeparator);
		}
		// A sequence with a start field writes it for every occurrence, after any block start and
		// before the contained fields.
		if( seqDef.isNewSequenceStart() ) {
			buffer.append( generateNewSequenceStartFieldCode( secDataFormatObjName, seqDef).toString() ).append(lineSeparator);
		}
		buffer.append( seqCodeBuffer.toString() ).append(lineSeparator);
		if( seqDef.isBlockDelimited() ){
			buffer.append( generateDelimiterFieldCode( secDataFormatObjName, seqDef, false).toString() ).append(lineSeparator);
		}
		
		buffer.append("}").append(lineSeparator);	//--End of for loop
		buffer.append("}").append(lineSeparator);	//--End of try block
		
		// Each SwiftException is tagged with this sequence's name before rethrowing; the name
		// comes from the SwiftSequence, not from its definition.
		buffer.append("catch(SwiftException e) {").append(lineSeparator);
		buffer.append("e.setSequenceName(").append( getQuotedString(seq.getName(), true) ).append(");").append(lineSeparator);
		buffer.append("throw e;").append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		buffer.append("finally {").append(lineSeparator);
		buffer.append("endSequence(").append(getQuotedString(seqDef.getName(), true)).append( ");" ).append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		
		
		buffer.append("}").append(lineSeparator);
		otherMethods.append(buffer.toString());
		
		
		StringBuffer callBuffer = new StringBuffer();
		// The static type SwiftSequence selects the overload that returns a bare expression, which
		// can be used as an argument; the DataFieldSection overload returns a declaration
		// statement.
		callBuffer.append(  name +"(" ).append( generateGetSectionCode(seq, ds) ).append(");").append(lineSeparator);
		
		return callBuffer;
	}
	
	/**
	 * Returns only the access expression for the sequence section, read from its parent object.
	 */
	String generateGetSectionCode( SwiftSequence swiftSequence, DesignSpace ds) throws CGException {
		DataFormat parentFormat = swiftSequence.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		String secObjectName =  ds.getSectionObjectName(swiftSequence);
		StringBuffer getSectionCode = new StringBuffer();
		getSectionCode.append( ds.getFieldAccessString( parentObjName, swiftSequence  ) );
		return getSectionCode.toString();
	}
	
	/**
	 * Start and end markers carry the same definition code and differ only in the runtime method
	 * called.
	 */
	StringBuffer generateDelimiterFieldCode(String dataObjectName, SwiftSequenceDef seqDef, boolean start) {
		StringBuffer buffer = new StringBuffer();
		if(start) 
			buffer.append("writeBlockStart(").append(dataObjectName).append(", ").append(getQuotedString(seqDef.getCode(), true)).append( ");" );
		else
			buffer.append("writeBlockEnd(").append(dataObjectName).append(", ").append(getQuotedString(seqDef.getCode(), true)).append( ");" );
		return buffer;
	}
	
	/**
	 * The last character of the start field name is the option and the rest must parse as an int,
	 * otherwise NumberFormatException; "15A" gives writeNewSequenceStart(obj, 15, 'A').
	 */
	StringBuffer generateNewSequenceStartFieldCode(String dataObjectName, SwiftSequenceDef seqDef) {
		StringBuffer buffer = new StringBuffer();
		String fieldName = seqDef.getStartBlockField();
		char  option = fieldName.charAt( fieldName.length() - 1);
		int fld = Integer.parseInt( fieldName.substring(0, fieldName.length() - 1));
		buffer.append("writeNewSequenceStart(").append(dataObjectName).append(", ").append(fld).append(", '").append(option).append("');" );
		return buffer;
	}
	
	/** Generates the code to assert constraints on the fields passed. This method handles both 
		generic and non-generic type of fields. **/
	private void generateConstraintAssertionCode(SwiftField swiftField , StringBuffer buffer, DesignSpace ds) throws CGException {
		SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		String swiftFieldObjName = ds.getDataFormatObjectName(swiftField.getSectionFormat());
		SwiftFieldDef swiftFieldDef = swiftFieldInstance.getSwiftFieldDef();
		
		String swiftFieldSectionObjectName = ds.getSectionObjectName(swiftField);
		if( swiftFieldInstance.isGeneric()) {
			// Assert the qualifier constraints for each section of the field
			buffer.append("//Validate sections").append(lineSeparator);
			DataFormat swiftFieldFormat = swiftField.getSectionFormat();
			for(int u=0; u< swiftFieldFormat.getFieldCount(); u++){
				DataField fld = swiftFieldFormat.getField(u);
				SwiftQualifierField	swiftQualifierField = (SwiftQualifierField) fld;
				SwiftFieldQualifierDef topQualifierDef = swiftQualifierField.getSwiftFieldQualifier();									
			}
			int nextNonOrIndex;
			// Qualifiers are handled in groups: each pass covers indices u up to nextNonOrIndex
			// and jumps to the next group, so getNextNonOrQualifier must return an index greater
			// than u.
			for(int u=0; u< swiftFieldFormat.getFieldCount(); u = nextNonOrIndex){
				DataField fld = swiftFieldFormat.getField(u);
				SwiftQualifierField	topSwiftQualifierField = (SwiftQualifierField) fld;
				SwiftFieldQualifierDef topQualifierDef = topSwiftQualifierField.getSwiftFieldQualifier();

				nextNonOrIndex = SwiftInputParserCG.getNextNonOrQualifier(u, swiftField);
				
				// Mandatory and repeating flags come from the first qualifier of the group and
				// apply to the whole group.
				boolean mandatory = topQualifierDef.isMandatory();
				boolean repeating = topQualifierDef.isRepeating();
				
				StringBuffer checkValidBuffer =  new StringBuffer();
				// A group of two or more alternative qualifiers becomes one check over their
				// indices within the field format, for example
				// "fieldValidator.checkOneQualifierExists(sec, new int[] {2, 3, 4});". The method
				// prefix is inserted in front of the comma-separated list built first.
				if( nextNonOrIndex > u + 1 ) {
					//this would be the scenario for a group of alternative qualifiers
					for (int i = u; i < nextNonOrIndex; i++) {
						DataField fld1 = swiftFieldFormat.getField(i);
						SwiftQualifierField	swiftQualifierField = (SwiftQualifierField) fld1;
						SwiftFieldQualifierDef qualifierDef = swiftQualifierField.getSwiftFieldQualifier();
						int swiftQualifierFieldIndex = swiftQualifierField.getParentFormat().getFieldIndex(swiftQualifierField);
						if( checkValidBuffer.length() > 0 )
							checkValidBuffer.append( ", " );
						checkValidBuffer.append(swiftQualifierFieldIndex);
					}
					//call checkOneQualifierExists with all qualifiers
					if( mandatory ) {
						if( repeating ) {
							checkValidBuffer.insert(0, "fieldValidator.checkOneRepeatingQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
						}else {
							checkValidBuffer.insert(0, "fieldValidator.checkOneQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
						}
						
					}else {
						if( repeating ) {
							checkValidBuffer.insert(0, "fieldValidator.checkZeroOrOneRepeatingQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
						}else {
							checkValidBuffer.insert(0, "fieldValidator.checkZeroOrOneQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
						}
					}
					checkValidBuffer.append("});").append(lineSeparator);
					buffer.append( checkValidBuffer.toString() );
				} else if (topSwiftQualifierField.isEnabled()){
					//this would be the scenario for single qualifier field
					int swiftQualifierFieldIndex = topSwiftQualifierField.getParentFormat().getFieldIndex(topSwiftQualifierField);
					// A single enabled mandatory qualifier gets an exists check, in a repeating or
					// non-repeating form; disabled single qualifiers get no check.
					if( mandatory ) {
						if( repeating ){
							checkValidBuffer.append("fieldValidator.checkRepeatingQualifierExists(").append( swiftFieldSectionObjectName ).append( ", " ).append(swiftQualifierFieldIndex).append(");").append(lineSeparator);
						}else{
							checkValidBuffer.append("fieldValidator.checkQualifierExists(").append( swiftFieldSectionObjectName ).append( ", " ).append(swiftQualifierFieldIndex).append(");").append(lineSeparator);
						}
						buffer.append( checkValidBuffer.toString() );
					}else {
						// An optional non-repeating qualifier gets a zero-or-one check; an
						// optional repeating one emits nothing, since the buffer is still empty.
						if( !repeating ){
							checkValidBuffer.append("fieldValidator.checkZeroOrOneQualifierExists(").append( swiftFieldSectionObjectName ).append( ", " ).append(swiftQualifierFieldIndex).append(");").append(lineSeparator);
						}
						buffer.append( checkValidBuffer.toString() );
					}
				}
			}
		}else {
			// Assert the constraints
			buffer.append("//Validate sections").append(lineSeparator);
			// Non-generic fields get a single existence check that receives the field's optional
			// and repeating flags.
			buffer.append("fieldValidator.checkNonGenericFieldExists(").append(SwiftInputParserCG.generateGetSectionCodeExpression(swiftField, ds)).append(", ").append(swiftFieldInstance.isOptional()).append( ", ").append(swiftFieldInstance.isRepeating()).append(");").append(lineSeparator);
		}
		buffer.append(lineSeparator);
	}
	
	/**
	 * Same shape as the user write method, but its body comes from the system-field walk; the
	 * helper methods are again appended after the closing brace.
	 */
	StringBuffer generateSystemWriteMethod
	(DataFormat dataFormat, String nDataSuffix, String nDataClassExact, DesignSpace ds)
throws CGException 
{
	StringBuffer writeMethod = new StringBuffer();

	String dataObjName = ds.getDataFormatObjectName(dataFormat);
	writeMethod.append("public Object write").append(nDataSuffix).append(
			"(DataObject obj, TransformContext cxt) throws TransformException {").append(lineSeparator);
	writeMethod.append(nDataClassExact).append(" ").append(dataObjName)
			.append(" = (").append(nDataClassExact).append(")")
			.append("obj").append(";").append(lineSeparator);
	
	writeMethod.append("startText();").append(lineSeparator);
	StringBuffer otherMethods = new StringBuffer();
	writeMethod.append(generateSystemWriteMethodBody(dataFormat, otherMethods, ds).toString());
	writeMethod.append("return endText();").append(lineSeparator);
	writeMethod.append("}").append(lineSeparator);
	writeMethod.append(otherMethods.toString());
	return writeMethod;
}
	
  /**
   * System formats accept tagged fields, tagged sections and system groups only; any other field
   * kind stops generation. Groups recurse back into this method for their own contents.
   */
  StringBuffer generateSystemWriteMethodBody(DataFormat format,
			StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer	= new StringBuffer();
		for(int p=0; p<format.getFieldCount(); p++) {
			DataField fld = format.getField(p);
			if(fld instanceof SystemMessageTaggedField) {
				SystemMessageTaggedField systemMessageTaggedField = (SystemMessageTaggedField)fld;
				StringBuffer fldCode = generateWriteMethod( systemMessageTaggedField,   otherMethods, ds);
				buffer.append(fldCode.toString());
			}else if(fld instanceof SystemMessageTaggedSection) {
				SystemMessageTaggedSection systemMessageTaggedSection = (SystemMessageTaggedSection)fld;
				StringBuffer code = generateSystemWriteMethod( systemMessageTaggedSection,   otherMethods, ds);
				buffer.append(code.toString());
			}else if(fld instanceof SwiftSystemGroup) {
				SwiftSystemGroup swiftSystemGroup = (SwiftSystemGroup)fld;
				StringBuffer code = generateSystemGroupWrite(swiftSystemGroup,otherMethods,ds);
				buffer.append(code.toString());
			}
			else{
				throw new com.ixnodor.transform.design.codegen.CGException("Unknown field type");
			}
		}
		return buffer;
	}

  /**
   * The third parameter is the shared helper-method buffer; group code itself is returned inline
   * and is not wrapped in a method.
   */
  private StringBuffer generateSystemGroupWrite(	SwiftSystemGroup swiftSystemGroup,StringBuffer buffer,DesignSpace ds) throws CGException {
	 StringBuffer methodBuffer = new StringBuffer();
	  
	  DataFormat secFmt = swiftSystemGroup.getSectionFormat();
	  String secName = ds.getSectionObjectName( swiftSystemGroup );
	  String objectName = ds.getDataFormatObjectName( swiftSystemGroup.getParentFormat() );
	  methodBuffer.append("DataObjectSection ").append(secName).append(" = " )
	  	.append(ds.getFieldAccessString( objectName,  swiftSystemGroup )).append( ";" ).append( lineSeparator );
	  // Group constraints are asserted once before the loop, and then each occurrence is bracketed
	  // by startSystemGroup and endSystemGroup.
	  methodBuffer.append("assertConstraints(").append( secName).append( ");" ).append(lineSeparator);
	  
	  String tempIt =  "secIt" + ds.getSectionUniqueSuffix( swiftSystemGroup );
	  
	  methodBuffer.append("for(int ").append( tempIt ).append(" =0; ").append( tempIt ).append(" < ").append( secName ).append(".getElementCount(); ").append("++").append( tempIt).append(") { ").append( lineSeparator );

	  // The design space declares the current element variable for this loop index, and the
	  // recursive body reads its fields from that variable.
	  methodBuffer.append(ds.getSectionElementAccessDeclaration( swiftSystemGroup, tempIt)).append(lineSeparator);
	  
	  //--Start write to buffer
	  methodBuffer.append("startSystemGroup(").append(getQuotedString(swiftSystemGroup.getName(), true)).append(");").append( lineSeparator );
	  
	  String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
	  methodBuffer.append( generateSystemWriteMethodBody( secFmt, buffer, ds ) );
	  
	  methodBuffer.append("endSystemGroup();").append(lineSeparator);
	  	  
	  methodBuffer.append("}").append(lineSeparator);		//--End of for loop
	  
	  return methodBuffer;
}

  /**
   * Emits inline code for a repeating tagged section: it fetches the section, checks it, and for
   * each element fills value slots and calls the section's option method between startSystemField
   * and endSystemField.
   */
  private StringBuffer generateSystemWriteMethod(	SystemMessageTaggedSection systemMessageTaggedSection,StringBuffer otherMethods,DesignSpace ds) throws CGException {
	  StringBuffer methodBuffer = new StringBuffer();
	  
	  DataFormat secFmt = systemMessageTaggedSection.getSectionFormat();
	  String secName = ds.getSectionObjectName( systemMessageTaggedSection );
	  String objectName = ds.getDataFormatObjectName( systemMessageTaggedSection.getParentFormat() );
	  methodBuffer.append("DataObjectSection ").append(secName).append(" = " )
	  	.append(ds.getFieldAccessString( objectName,  systemMessageTaggedSection )).append( ";" ).append( lineSeparator );
	  methodBuffer.append("assertConstraints(").append( secName).append( ");" ).append(lineSeparator);

	  String tempIt =  "secIt" + ds.getSectionUniqueSuffix( systemMessageTaggedSection );
	  
	  methodBuffer.append("for(int ").append( tempIt ).append(" =0; ").append( tempIt ).append(" < ").append( secName ).append(".getElementCount(); ").append("++").append( tempIt).append(") { ").append( lineSeparator );
			  
			  
	  methodBuffer.append(ds.getSectionElementAccessDeclaration( systemMessageTaggedSection, tempIt)).append(lineSeparator);
	  
	  //--Start write to buffer
	  methodBuffer.append("startSystemField(").append(getQuotedString(systemMessageTaggedSection.getTag(), true)).append(");").append( lineSeparator );
	
		String secElmObjName = ds.getDataFormatObjectName( secFmt );
			// Each field of the element goes into value<i+1> by its position in the section
			// format; string fields are assigned directly and other types through toStringValue,
			// matching the slots the option method reads.
			for (int i = 0; i < secFmt.getFieldCount(); i++) {
				DataField fld = secFmt.getField(i);

				String valueName = getVariableName(i + 1);
				if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
					methodBuffer.append(valueName).append(" = ")
							.append(ds.getFieldAsObjectString(secElmObjName, fld)).append(";").append(lineSeparator);
				} else {
					methodBuffer.append(valueName).append(" = ")
							.append("toStringValue(").append(ds.getFieldAsObjectString(secElmObjName, fld))
							.append(");").append(lineSeparator);
				}

			}
			
	  
		// The call passes the object name of the section's own format, which is the same name the
		// option method uses for its parameter.
		writeFormattedSysField( systemMessageTaggedSection, getFieldObjectName(systemMessageTaggedSection, ds), methodBuffer, ds ) ;
			
	  
	  methodBuffer.append("endSystemField();").append(lineSeparator);
	  
// --Generate methods for any field formats
	  otherMethods.append( generateWriteOptionMethod( systemMessageTaggedSection, systemMessageTaggedSection.getSystemFieldDef(),   ds) );
	  // The option method is added to otherMethods once per section at generation time, while the
	  // call to it runs for every element.
	  methodBuffer.append("}").append(lineSeparator);		//--End of for loop
	return methodBuffer;
}

	/**
	 * Emits inline code for one tagged field: when the field is set, it is written between
	 * startSystemField and endSystemField from value1. A mandatory field that is null produces a
	 * missingSystemField call naming the field and tag.
	 */
	private StringBuffer generateWriteMethod(
		SystemMessageTaggedField systemMessageTaggedField, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();

		String parentObjName = ds.getDataFormatObjectName(systemMessageTaggedField.getParentFormat());
		String isNullStr =   ds.getFieldIsNotNull( parentObjName,  systemMessageTaggedField);
		// The guard covers the whole field write, so a null optional field writes nothing at all,
		// not even an empty tag.
		buffer.append("if(").append( isNullStr ).append(") {").append(lineSeparator);
		buffer.append("startSystemField(").append(getQuotedString(systemMessageTaggedField.getTag(), true)).append(");").append(lineSeparator);

			String valueName = getVariableName(1);
			if (systemMessageTaggedField.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
				buffer.append(valueName).append(" = ").append(ds.getFieldAsObjectString(parentObjName, systemMessageTaggedField)).append(";")
						.append(lineSeparator);
			} else {
				buffer.append(valueName).append(" = ").append("toStringValue(")
						.append(ds.getFieldAsObjectString(parentObjName, systemMessageTaggedField)).append(");")
						.append(lineSeparator);
			}
				
		
			writeFormattedSysField( systemMessageTaggedField, getFieldObjectName(systemMessageTaggedField, ds), buffer, ds ) ;
	

		// The field's option method goes into otherMethods at generation time; its position
		// between the emitted start and end calls has no effect on the generated body.
		otherMethods.append( generateWriteOptionMethod( systemMessageTaggedField, systemMessageTaggedField.getSystemFieldDef(),   ds) );
		
		buffer.append("endSystemField();").append(lineSeparator);
		
		
		buffer.append("}").append(lineSeparator);
		
		// The else branch exists only for mandatory fields; optional fields simply skip when null.
		if( !systemMessageTaggedField.isOptional() ) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("missingSystemField(").append( getQuotedString( systemMessageTaggedField.getName(), true) )
				.append(", ").append( getQuotedString( systemMessageTaggedField.getTag(), true)  )
				.append(");").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		
		return buffer;
		
	}
	
	/**
	 * The cast to DataField selects the generateOptionCallCode overload whose name lookup
	 * dispatches on runtime type, and so reaches the system-field naming rule.
	 */
	private void writeFormattedSysField(SystemMessageField systemMessageField, String fieldObjName, StringBuffer buffer, DesignSpace ds) throws CGException {
			buffer.append( generateOptionCallCode( (DataField) systemMessageField, systemMessageField.getSystemFieldDef(),  fieldObjName, ds).toString() );
	}
		
	/**
	 * The name joins writeSystemField, the unique suffix of the enclosing section, the language
	 * field name and the tag. The section is the field itself when it is a section, otherwise the
	 * section that owns its parent format.
	 */
	private String getWriteOptionMethodName(SystemMessageField messageField,
			SwiftFieldOptionDef optionDef, DesignSpace ds) {
		DataField field = (DataField) messageField;
		String tagName = messageField.getTag();
		DataFieldSection sec = (messageField instanceof DataFieldSection) 
				? (DataFieldSection )field 
				: field.getParentFormat().getParentSection();
		String toRet = "writeSystemField"+ ds.getSectionUniqueSuffix( sec  )  + ds.getLanguageFieldName( field) ;
		toRet += tagName;
		return toRet;
	}
	
	/**
	 * Unlike the SwiftField version, this option method does not open or close a field, because
	 * its call sites already emit startSystemField and endSystemField around the call.
	 */
	StringBuffer generateWriteOptionMethod(SystemMessageField field, SwiftFieldOptionDef optionDef, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		String methName = getWriteOptionMethodName((DataField)field,   optionDef, ds);
		DataFormat format = getFieldObjectFormat((DataField) field);
		String fieldObjectName = ds.getDataFormatObjectName(format );
		
		buffer.append("void ").append( methName ).append("(DataObject ").append( fieldObjectName ).append(") throws SwiftException {").append(lineSeparator);
		
		//-- Generate comment
		String comment = "// " + optionDef.getFormat() + "\t" + optionDef.getSpecification() +  lineSeparator;
		buffer.append( comment );
		
		String code = generateWriteOption( optionDef, (DataField)field,  ds);
		buffer.append( code );
		buffer.append("} ").append(lineSeparator);
		return buffer;
	}
}
