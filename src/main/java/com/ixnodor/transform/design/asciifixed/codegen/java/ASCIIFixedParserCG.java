/*
 * Generates the Java source of an input parser class for ASCII fixed-width data and registers that
 * file for packaging. generateCode works out the class name, package and file path from the design
 * space, and generateCode0 then writes the class. The class has a constructor and one create
 * method each for the data record, the header and the trailer, all built by
 * generateRecordObjectCreator. It ends with createRecordData and getFixedFormatInfo. Each create
 * method reads fields in order from a FixedLengthRecord, choosing a parse expression per field
 * type with generateParserString and wrapping it in null, default and error handling through
 * parseField.
 */
package com.ixnodor.transform.design.asciifixed.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataFormat;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Class that performs Java code generation for the Parser
 * that parses the ASCII Fixed data.
 */
public class ASCIIFixedParserCG extends ParserCG {
	/**
	 * Name of the local variable, in each generated create method, that holds the raw text of the
	 * field currently being read.
	 */
	public static final String TEMP_STR = "tempStr";



    /**
     * Version passed to addImportNamespace together with the runtime asciifixed package.
     */
    private static final String ASCII_FIXED_VERSION = "5.1.2";
	
	/**
	 * Entry point: the element must be an ASCIIFixedFieldsFormat, and the class name is the
	 * external message base name plus "InputParser".
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		ASCIIFixedFieldsFormat inputFieldsFormat = (ASCIIFixedFieldsFormat)elm;		
		
		String className = prefix + "InputParser";
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		// Turns the bare file name into a full path under the working directory that follows the
		// package's directory layout.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		// Records the chosen class name in the design space under the "InputParser" key before any
		// source is written.
		ds.setClassName("InputParser", className);

		generateCode0(ruleName, fileName, className, packageName, prefix, inputFieldsFormat, ds);
		ds.getPackagerContext().addGeneratedFile(fileName);

		// Adds the compiled class, as a package-relative .class path under the object directory,
		// to the jar packaging for this rule.
		ds.getPackagerContext().addPackagingCommand(ruleName,
			new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
			JavaCGHelper.getRelativePackagePath(packageName, className+".class")));
		return true;
	}
    
    /**
    * Generates a fixed format parser class.
    * @param ruleName The rule for which the code is going to be generated.
    * @param fileName The complete path of the source code file.
    * @param packageName The package in which the class is going to be generated.
    * @param className The name of the class.
    * @param prefix The keyword for the classes. The class keyword.
    * @param fieldsFormat The design element for which this code is generated.
    * @param ds The design space.
    * @return Code generation status.
    */
    
    boolean generateCode0(String ruleName, String fileName, String className, String packageName, 
		String prefix, ASCIIFixedFieldsFormat fieldsFormat, DesignSpace ds) throws IOException, CGException {
		
		boolean recordGroup = fieldsFormat.isRecordGroupEnabled();
		boolean batchMode = fieldsFormat.isMultiRecordMode();
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.asciifixed.*;").append(lineSeparator);
		addImportNamespace(ruleName, "com.ixnodor.transform.runtime.asciifixed", ASCII_FIXED_VERSION, ds);
		pw.println(imports);
		pw.println();
		// The generated class extends the runtime ASCIIFixedInputParser and inherits helpers such
		// as ensureValueNotNull, isNull and onFieldValueError.
		pw.println("public class " + className + " " + "extends " + "com.ixnodor.transform.runtime.asciifixed.ASCIIFixedInputParser {");
	    StringBuffer cons = new StringBuffer();
		cons.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		cons.append("super(serviceElement);").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		pw.println(cons);
		
		generateCreateObjectMethod(fieldsFormat, pw, ds);
		
		StringBuffer headerCreateMethod = generateRecordObjectCreator("Header", fieldsFormat.getHeaderFormat(), ds);
		StringBuffer trailerCreateMethod = generateRecordObjectCreator("Trailer", fieldsFormat.getTrailerFormat(), ds);
		ASCIIFixedDataFormat headerFormat;
		ASCIIFixedDataFormat trailerFormat;
		ASCIIFixedDataFormat recordDataFormat;
		StringBuffer dataCreateMethod = null;
		headerFormat = (ASCIIFixedDataFormat) fieldsFormat.getHeaderFormat();
		trailerFormat = (ASCIIFixedDataFormat) fieldsFormat.getTrailerFormat();
		// With both batch mode and record grouping, the first field of the data format is a
		// section whose format describes one record. In every other case the data format itself is
		// the record format.
		if(batchMode && recordGroup) {
			recordDataFormat = (ASCIIFixedDataFormat)
				((DataFieldSection)fieldsFormat.getDataFormat().getField(0)).getSectionFormat();
		} else {
			recordDataFormat = (ASCIIFixedDataFormat)fieldsFormat.getDataFormat();			
		}
		// The method bodies are built first, then printed in data, header, trailer order.
		dataCreateMethod = generateRecordObjectCreator("RecordData", recordDataFormat, ds);
		pw.println(dataCreateMethod);
		pw.println(headerCreateMethod);
		pw.println(trailerCreateMethod);
		
		pw.println("protected DataObject createRecordData() { ");
		// createRecordData builds an object for the whole data format, which in the grouped case
		// is the outer format rather than recordDataFormat.
		pw.println("return " + ds.getDataObjectNew(fieldsFormat.getDataFormat()) + ";");
		pw.println("}");
		pw.println("protected FixedFormatInfo getFixedFormatInfo() {");
		String headerTerminator = 
			getDelimiterString(fieldsFormat.getHeaderDelimiter(), headerFormat);

		String dataTerminator = 
			getDelimiterString(fieldsFormat.getDataDelimiter(), recordDataFormat);

		String trailerTerminator = 
		getDelimiterString(fieldsFormat.getTrailerDelimiter(), trailerFormat);
		// The FixedFormatInfo arguments are batchMode, the negated recordGroup flag, the three
		// terminator literals, the record length and the trailer length. For example, batch mode
		// without grouping, no delimiters, a 40-character record and a 10-character trailer give
		// "true,true,null,null,null,40,10".
		pw.println("return new FixedFormatInfo(" +
			batchMode + "," + 
			(!recordGroup) + "," + 
			headerTerminator + "," +
			dataTerminator + "," +
			trailerTerminator + "," +
			recordDataFormat.getLength() + "," +
			trailerFormat.getLength() +
			");" );
		pw.println("}");
		pw.println();
		pw.println();
		pw.println();
		pw.println("}");
		pw.flush();
		pw.close();
		return true;
	}
    
	/**
	 * Returns the quoted delimiter literal, or "null" when there is no delimiter
	 * or the record format has zero length.
	 */
    static String getDelimiterString(String delim, ASCIIFixedDataFormat dataFormat) {
        // A non-empty delimiter is escaped into a string literal and quoted, while a null or empty
        // one becomes the text "null". A zero-length format then forces "null" even when a
        // delimiter was given.
        String delimiter = (delim != null && delim.length() != 0)?
        	getQuotedString(EscapedStringLiteral.toStringLiteral(delim, true), false, true):"null";
        if(dataFormat.getLength() == 0) {
        	delimiter = "null";
        }
		return delimiter;
	}
	
    /**
     * Builds the source of a create<recordTypeName> method that fills one data object from a
     * record. Each non-section field consumes exactly its width in characters, in field order.
     */
    StringBuffer generateRecordObjectCreator(String recordTypeName, DataFormat df, DesignSpace ds) 
		throws CGException {
        StringBuffer method = new StringBuffer();
        ds.getPackageQualifiedClassName(df);
		method.append("protected DataObject create").append(recordTypeName).
			append("(FixedLengthRecord record, TransformContext cxt) " +
			"throws TransformException { ").append(lineSeparator);
		String objName = ds.getDataFormatObjectName(df);
		DataFieldSection parentSection = df.getParentSection();
		// When the format sits inside a section, a DataObjectSection local named after that
		// section is declared as null ahead of the object creation code.
		if(parentSection != null) {
			String parentSecObjectName = ds.getSectionObjectName(parentSection);
			method.append("DataObjectSection ").append(parentSecObjectName).
				append("=null;").append(lineSeparator);
		}
		method.append(ds.getDataObjectCreation(df));
		method.append("String ").append(TEMP_STR).append("=null;").append(lineSeparator);
		int fldCount = df.getFieldCount();
		// The try and catch are emitted only when the format has fields, so an empty format yields
		// just the creation and the return.
		if(fldCount > 0) {
			method.append("try {").append(lineSeparator);
		}
		// Section fields are skipped and consume no characters from the record.
		for(int i = 0; i < fldCount; i++) {
			DataField fld = df.getField(i);
			if(fld instanceof DataFieldSection) {
				continue;
			}
			ASCIIFixedDataField fxlField = (ASCIIFixedDataField)fld;
			FieldOption fieldOption = fxlField.getActualFieldOption();
			fld.getName();
			int width = fxlField.getWidth();
			fld.getType();
			LanguageType langType = ds.getLanguageType(fld);
			String parserStr = TEMP_STR;
			String nextFieldGet = null;
	        // The field option decides whether the raw text is trimmed before parsing.
	        boolean trimNeeded = fieldOption.shouldTrim();
			if(trimNeeded) {
				nextFieldGet = "record.getTrimmedString(" + width + ")";
			} else {
				nextFieldGet = "record.getString(" + width + ")";
			}
			method.append(TEMP_STR).append(" = ").append(nextFieldGet).append(";").append(lineSeparator);
			parserStr = generateParserString(fxlField, parserStr, ds);
			// The index is the field's position in the format, sections included, so it matches
			// the position getField uses.
			int fieldIndex = i;
			// For a non-nullable field the parse runs only when ensureValueNotNull approves the
			// raw text for this object and index.
			if(!fld.isNullable()) {
				method.append("if(super.ensureValueNotNull(").append(TEMP_STR).append(", ").append(objName)
				    .append(", ").append(fieldIndex).append(", cxt)) {").append(lineSeparator);
				parseField(fld, parserStr, objName, fieldIndex, ds, method);
				method.append("}").append(lineSeparator);
			} else {
				// This generated if has no braces. That works because parseField always emits a
				// single statement, either one assignment or one try/catch, so the optional else
				// below binds to it.
				method.append("if(!super.isNull(" + TEMP_STR + ")) ").append(lineSeparator);
				parseField(fld, parserStr, objName, fieldIndex, ds, method);
				String defValue = fld.getDefaultValue();
				// A non-empty default value is parsed with the field's language type and format,
				// and it is assigned when the raw text is null.
				if(defValue != null && defValue.length() > 0) {
					method.append("else ").append(lineSeparator);
					method.append(ds.getFieldSetString(objName, fld, 
						ds.getParsedString(defValue, langType, fld.getFormat()))).append(";").append(lineSeparator);
				}
			}
		}
		// The outer catch tags the exception with the name of the field at the record's current
		// index and with the previous index, then rethrows it.
		if(fldCount > 0) {
			method.append("}").append(lineSeparator);
			method.append("catch(TransformException e) {").append(lineSeparator);
			method.append("e.setFieldName(").append(objName).
				append(".getFieldName(record.getCurrentFieldIndex())").append(");").append(lineSeparator);
			method.append("e.setContextProperty(ExceptionConstants.INDEX, " +
				"Integer.toString(record.getPreviousIndex()));").append(lineSeparator);
			method.append("throw e;").append(lineSeparator);
			method.append("}").append(lineSeparator);
		}
		method.append("return ").append(objName).append(";").
			append(lineSeparator);
		method.append("}").append(lineSeparator);
		return method;
	}
	/**
	 * Appends the code that sets the parsed field value; non-string fields
	 * report parse errors through onFieldValueError.
	 */
	private void parseField(DataField fld, String parserStr, String objName,
			int fieldIndex, DesignSpace ds, StringBuffer method)
			throws CGException {
		// String fields are assigned directly. Other types are wrapped so that a parse failure
		// goes to onFieldValueError with the object, the field index and the raw text instead of
		// reaching the outer catch.
		if(fld.getType() == DataTypeConstants.DESIGNER_STRING_TYPE) {
			method.append(ds.getFieldSetString(objName, fld, parserStr)).append(";").append(lineSeparator);
		} else {
			method.append("try {").append(lineSeparator);
			method.append(ds.getFieldSetString(objName, fld, parserStr)).append(";").append(lineSeparator);
			method.append("}").append(lineSeparator);
			method.append("catch(TransformException e) {").append(lineSeparator);
			method.append("onFieldValueError(e, ").append(objName).append(", ").append(fieldIndex)
				.append(", ").append(TEMP_STR).append(");").append(lineSeparator);
			method.append("}").append(lineSeparator);
		}
	}
        
	/**
	 * Returns Java source text for a null-or-empty test, so "s" gives "s == null || s.length() ==
	 * 0".
	 */
	String generateIsNullInputString(String value) {
		return value + " == null || " + value + ".length() == 0";
	}
        
    /**
     * Class whose static parse methods the generated expressions call.
     */
    static String PARSER_CLASS = "FixedFieldParser";
        
    /**
     * Returns a Java expression that parses toParseStr into the field's type, with a branch for
     * decimal types, one for boolean, and a design-space default for everything else.
     */
    String generateParserString(ASCIIFixedDataField fld, String toParseStr, DesignSpace ds) {
        String parserStr;
        DesignerType fldType = fld.getType();
        LanguageType type = ds.getLanguageType(fld);
        FieldOption option = fld.getActualFieldOption();
        if(fldType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
            || fldType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)
            || fldType.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
            DecimalFieldOption dOption = (DecimalFieldOption)option;
            // A formatted decimal passes the integer digits, the decimal digits and the
            // implied-decimal flag. Otherwise only the width is passed, so width 8 yields
            // "FixedFieldParser.parse" + type + "(tempStr,8)".
            if(dOption.hasFormat()) {
                parserStr = PARSER_CLASS + ".parse" + fldType + 
                "(" + toParseStr + "," +
                dOption.getIntegerPartDigits() + "," +
                dOption.getDecimalPartDigits() + "," +
                dOption.isDecimalDigitImplied()+")";
            } else {
                parserStr = PARSER_CLASS + ".parse" + fldType + 
                "(" + toParseStr + "," +
                fld.getWidth() + ")";
            }
        } else if(fld.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
            // The configured true and false texts are embedded as quoted literals for parseBoolean
            // to compare against.
            BooleanFieldOption bOption = (BooleanFieldOption)option;
            parserStr = PARSER_CLASS + ".parseBoolean(" + toParseStr + "," +
                getQuotedString(bOption.getTrueValue(), true) + "," +
                getQuotedString(bOption.getFalseValue(), true) + ")";
        } else {
            // All other types use the design space's generic parse expression, which takes the
            // language type and the field's format.
            parserStr = ds.generateParserString(toParseStr, type, fld.getFormat());
           
        }
  	return parserStr;
    }
    
}
