/*
 * Writes the Java source of an output writer class for an ASCII delimited layout and registers it
 * for packaging. generateCode derives the class and file name, records the class name under
 * OutputWriter, and calls generateCode0. That method emits imports, a constructor that sets the
 * delimiter and the header and trailer flags, and the writeHeader, writeData and writeTrailer
 * methods. Each write method casts the data object and calls appendField once per format field
 * before ending the line; a record group instead gets a writeData loop over writeDataRecord.
 */
package com.ixnodor.transform.design.ascii.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;

public class ASCIIDelimitedOutputWriterCG extends DesignElementCG {
	
	/**
	 * Variable name for the cast data object in the generated write methods; it is also passed to
	 * the design space to build field accessors.
	 */
	static String dataObjName = "dataObj";
	
	public boolean generateCode(IDesignElement element, DesignSpace space) throws IOException, CGException {
		ASCIIDelimitedFieldsFormat format = (ASCIIDelimitedFieldsFormat) element;
		String rootRuleName = space.getProperty("RULENAME");
		String externalMessageClassBaseName = FieldsFormatCG.getExternalMessageClassBaseName(space);
		// E.g. a base name Order gives the class OrderASCIIDelimitedOutputWriter in
		// OrderASCIIDelimitedOutputWriter.java.
		String className = externalMessageClassBaseName+"ASCIIDelimitedOutputWriter";
		space.setClassName("OutputWriter",className);
		String fileName = className+".java";
		String workingDirectory = space.getWorkingDirectory();
		String packageName = space.getPackageName(rootRuleName);
		String fullFileName = JavaCGHelper.getFilePath(workingDirectory, packageName, fileName);
		generateCode0(fullFileName, className, packageName, format, space);
		// The source file is registered as generated, and its .class path relative to the package
		// is added to the jar of the root rule.
		space.getPackagerContext().addGeneratedFile(fullFileName);
		space.getPackagerContext().addPackagingCommand(rootRuleName, new JavaPackagerContext.JarPackagingCommand(space.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className+".class")));

		return true;
	}

	boolean generateCode0(String fullFileName, String className, String packageName, ASCIIDelimitedFieldsFormat format, DesignSpace space) throws IOException, CGException {
		PrintWriter out = createPrintWriter(fullFileName);
		out.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer classDefn = new StringBuffer();
		classDefn.append("import java.io.*;").append(lineSeparator);
		classDefn.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		classDefn.append("import com.ixnodor.transform.runtime.ascii.*;").append(lineSeparator);
		out.println(classDefn);
		out.println();		
		boolean isRecordGroupEnabled = format.isRecordGroupEnabled();
		boolean isMultiRecordMode = format.isMultiRecordMode();
		String multiRecordModeBaseClass;
		// Same rule as isBatchMode: multi-record with no record group uses the batch writer base,
		// and every other case uses the simple one.
		if (isMultiRecordMode && !isRecordGroupEnabled) {
			multiRecordModeBaseClass = "com.ixnodor.transform.runtime.ascii.ASCIIDelimitedBatchOutputWriter";
		} else {
			multiRecordModeBaseClass = "com.ixnodor.transform.runtime.ascii.ASCIIDelimitedSimpleOutputWriter";
		}
		out.println("public class " + className + " extends " + multiRecordModeBaseClass + "{");
		
		String headerFormatClassName = space.getPackageQualifiedClassName(format.getHeaderFormat());
		String dataFormatClassName = space.getPackageQualifiedClassName(format.getDataFormat());
		String trailerFormatClassName = space.getPackageQualifiedClassName(format.getTrailerFormat());
		StringBuffer constructorDefn = new StringBuffer();
		constructorDefn.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		constructorDefn.append("super(serviceElement);").append(lineSeparator);
		// The design's delimiter is emitted as a quoted Java string literal, so the generated
		// constructor sets the same value.
		constructorDefn.append("super.setDelimiter(").append(getQuotedStringLiteral(format.getDelimiter(), true)).append(");").append(lineSeparator);
		// The boolean flags are concatenated into the source as the literals true or false.
		constructorDefn.append("super.setContainsHeader("+format.isContainsHeader()+");");
		constructorDefn.append("super.setContainsTrailer("+format.isContainsTrailer()+");");
		constructorDefn.append("}").append(lineSeparator);
		// With the header flag off, writeHeader is still generated but returns an empty string.
		StringBuffer writeHeaders = generateWriteMethod(format.getHeaderFormat(), "Header", format.isContainsHeader(), space);
		StringBuffer writeDatas;
		// Multi-record with a record group writes each record of the group; otherwise writeData
		// writes the data fields as one line.
		if (isMultiRecordMode && isRecordGroupEnabled) {
			writeDatas = generateWriteBatchDataMethod(format.getDataFormat(), "Data", space);
		} else {
			writeDatas = generateWriteMethod(format.getDataFormat(), "Data", true, space);
		} 
		StringBuffer writeTrailers = generateWriteMethod(format.getTrailerFormat(), "Trailer", format.isContainsTrailer(), space);
		
		out.println(constructorDefn);
		out.println(writeHeaders);
		out.println(writeDatas);
		out.println(writeTrailers);
		out.println();	
		out.println();	
		out.println("}");
		out.flush();
		out.close();
		return true;
	}

	/**
	 * The data format's first field must be the record group section that enableRecordGroup
	 * creates, because the cast requires it. The generated writeData walks section 0 of the object
	 * and concatenates writeDataRecord output for each element. writeDataRecord is appended after
	 * it in the same buffer.
	 */
	private StringBuffer generateWriteBatchDataMethod(DataFormat format,
			String methodSuffix, DesignSpace space) throws CGException {
		StringBuffer writeMethod = new StringBuffer();
		writeMethod.append("public Object writeData(DataObject obj, TransformContext cxt) throws TransformException {").append(lineSeparator);
		// This is only the initial capacity; the buffer grows as records are appended.
		writeMethod.append("StringBuffer buffer = new StringBuffer(2000);").append(lineSeparator);
		
		StringBuffer writeDataRecordMethod = generateWriteMethod(((DataFieldSection)format.getField(0)).getSectionFormat(), "DataRecord", true, space);
		writeMethod.append("DataObjectSection sec = obj.getSection(0);").append(lineSeparator);
		writeMethod.append("int count = sec.getElementCount();").append(lineSeparator);
		writeMethod.append("for(int i =0; i<count; ++i) {").append(lineSeparator);
		writeMethod.append("buffer.append(writeDataRecord(sec.getElement(i), cxt));").append(lineSeparator);		
		writeMethod.append("}").append(lineSeparator);
		writeMethod.append("return buffer;").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);

		writeMethod.append(writeDataRecordMethod.toString());
		
		return writeMethod;
	}

	/**
	 * When writeMethodsRequired is false, the method returns an empty string. Otherwise it casts
	 * obj to the format's generated class, emits code for each field in field order, and ends the
	 * record with a line separator.
	 */
	private StringBuffer generateWriteMethod(DataFormat format, String methodSuffix, boolean writeMethodsRequired, DesignSpace space)
			throws CGException {
		String className = space.getPackageQualifiedClassName(format);
		StringBuffer writeMethod = new StringBuffer();
		writeMethod.append("public Object write"+methodSuffix+"(DataObject obj, TransformContext cxt) throws TransformException {").append(lineSeparator);
		if (writeMethodsRequired) {
			writeMethod.append(className).append(" ").append(dataObjName).append(" = (").append(className).append(")").append("obj").append(";").append(lineSeparator);
			writeMethod.append("StringBuffer buffer = new StringBuffer(500);").append(lineSeparator);
			int fieldsCount = format.getFieldCount();
			for (int i = 0; i < fieldsCount; i++) {
				DataField field = format.getField(i);
				String fieldName = field.getName();
				String fieldAccessor = space.getFieldAccessString(dataObjName, field);
				String isNotNullAccess = space.getFieldIsNotNull(dataObjName, field);
				// For each field, a present value is written. A missing one is written from the
				// default value parsed into a Java expression, or as a null field when nullable,
				// or reported through requiredFieldMissing.
				writeMethod.append("if(").append(isNotNullAccess).append("){").append(lineSeparator);
				writeMethod.append(getFieldWriteCode(field, fieldAccessor));
				writeMethod.append("}").append(lineSeparator);
				writeMethod.append("else {").append(lineSeparator);
				if(StringUtils.isNotEmpty(field.getDefaultValue())){
					String parsedStringValue = space.getParsedString(field.getDefaultValue(), space.getLanguageType(field), field.getFormat());
					writeMethod.append(getFieldWriteCode(field, parsedStringValue));
				} else {
					if (field.isNullable()) {
						writeMethod.append("appendField((String)null, buffer);").append(lineSeparator);
					} else {
						// i is the field's position within this format, e.g. the third field
						// reports 2.
						writeMethod.append("requiredFieldMissing("+dataObjName+","+i+");").append(lineSeparator);
					}
				}
				writeMethod.append("}").append(lineSeparator);
			}
			writeMethod.append("buffer.append(lineSeparator);").append(lineSeparator);			
			writeMethod.append("return buffer;").append(lineSeparator);			
		} else {
			writeMethod.append("return \"\";").append(lineSeparator);				
		}
		writeMethod.append("}").append(lineSeparator);
		return writeMethod;
	}

	/**
	 * Date and time fields pass the designer date format, converted from the field's format, as a
	 * quoted third argument; every other type uses the two-argument appendField.
	 */
	String getFieldWriteCode(DataField field, String fieldAccessor) {
		StringBuffer writeMethod = new StringBuffer();		
		String fieldName = field.getName();
		DesignerType designerType = field.getType();
		if(DataTypeConstants.isDateOrTimeType(designerType)){
			String designerFormat = DataTypeConstants.getDesignerDateFormat(field.getFormat());
			writeMethod.append("appendField(").append(fieldAccessor).append(", buffer, ").append("\""+designerFormat+"\"").append(");").append(lineSeparator);
		} else {
			writeMethod.append("appendField(").append(fieldAccessor).append(", buffer").append(");").append(lineSeparator);
		}		
		return writeMethod.toString();
	}

}
