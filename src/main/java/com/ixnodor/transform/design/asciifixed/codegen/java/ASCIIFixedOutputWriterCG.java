/*
 * Generates the Java source of a writer class that turns data objects into fixed-width ASCII
 * records. generateCode names the class, places the file under the package path in the working
 * directory, and writes it through generateCode0. It then registers the source and its compiled
 * class for jar packaging. generateCode0 emits the class shell plus writeHeader, writeData and
 * writeTrailer through generateWriteMethod; when record groups are enabled, writeData instead
 * comes from generateWriteBatchDataMethod. getFieldWriteCode picks the appendField call for each
 * field's type.
 */
package com.ixnodor.transform.design.asciifixed.codegen.java;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataFormat;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;

public class ASCIIFixedOutputWriterCG extends DesignElementCG {
	
	/**
	 * Name of the local variable holding the typed data object in every generated write method;
	 * the field access and null-check snippets from the design space are built against this same
	 * name.
	 */
	static String dataObjName = "dataObj";

	/**
	 * Records the class name under the OutputWriter key before writing the file, and always
	 * returns true once packaging is registered.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		ASCIIFixedFieldsFormat fieldsFormat = (ASCIIFixedFieldsFormat) elm;
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		// For a base name Order, the class is OrderASCIIFixedOutputWriter and the file is
		// OrderASCIIFixedOutputWriter.java.
		String className = prefix + "ASCIIFixedOutputWriter";
		ds.setClassName("OutputWriter",className);
		
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		// Turns the bare file name into a path under the working directory that follows the
		// package.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

		generateCode0(fileName, className, packageName, fieldsFormat, ds);

		ds.getPackagerContext().addGeneratedFile(fileName);

		// The jar command locates the compiled .class by its package-relative path inside the
		// object directory, so the class must be compiled there before packaging runs.
		ds.getPackagerContext().addPackagingCommand(ruleName,
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
						JavaCGHelper.getRelativePackagePath(packageName,
								className + ".class")));
		return true;
	}

	/**
	 * Writes the generated class in one pass: the package directive, the imports, the class
	 * header, then the constructor and the write methods, and finally the closing brace.
	 */
	boolean generateCode0(String fileName, String className,
			String packageName, ASCIIFixedFieldsFormat fieldsFormat, DesignSpace ds)
			throws IOException, CGException {
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.*;")
				.append(lineSeparator);
		imports.append(
				"import com.ixnodor.transform.runtime.asciifixed.*;")
				.append(lineSeparator);
		pw.println(imports);
		pw.println();

		// The batch base class is chosen only for multi-record mode without record groups; with
		// record groups, the simple base class is used with a looping writeData.
		boolean batchMode = fieldsFormat.isMultiRecordMode();
		String baseClass;
		if (batchMode && !fieldsFormat.isRecordGroupEnabled())
			baseClass = "com.ixnodor.transform.runtime.asciifixed.ASCIIFixedBatchOutputWriter";
		else
			baseClass = "com.ixnodor.transform.runtime.asciifixed.ASCIIFixedSimpleOutputWriter";

		pw.println("public class " + className + " extends " + baseClass
				+ " {");

		ds.getPackageQualifiedClassName(fieldsFormat
				.getHeaderFormat());
		ds.getPackageQualifiedClassName(fieldsFormat
				.getDataFormat());
		ds.getPackageQualifiedClassName(fieldsFormat
				.getTrailerFormat());

		// The generated constructor only forwards the service element to the runtime base class.
		StringBuffer cons = new StringBuffer();
		cons.append("public ").append(className).append(
				"(AbstractServiceElement serviceElement)").append(" {")
				.append(lineSeparator);
		cons.append("super(serviceElement);").append(lineSeparator);
		cons.append("}").append(lineSeparator);

		// Header and trailer always get the plain single-record method, named writeHeader and
		// writeTrailer from the suffix.
		StringBuffer writeHeaderMethod = generateWriteMethod(fieldsFormat.getHeaderFormat(), "Header",fieldsFormat.getHeaderDelimiter(), ds);

		StringBuffer writeDataMethod = null;
		// Without record groups, the data format is itself one record; with them, it holds a
		// section whose elements are each written as a record.
		if (!fieldsFormat.isRecordGroupEnabled())
			writeDataMethod = generateWriteMethod(fieldsFormat.getDataFormat(), "Data", fieldsFormat.getDataDelimiter(), ds);
		else
			writeDataMethod = generateWriteBatchDataMethod(fieldsFormat.getDataFormat(), fieldsFormat.getDataDelimiter(), ds);

		StringBuffer writeTrailerMethod = generateWriteMethod(fieldsFormat.getTrailerFormat(), "Trailer", fieldsFormat.getTrailerDelimiter(), ds);

		// Class member order is constructor, then header, data and trailer writers.
		pw.println(cons);
		pw.println(writeHeaderMethod);
		pw.println(writeDataMethod);
		pw.println(writeTrailerMethod);

		pw.println();
		pw.println();
		pw.println("}");

		pw.flush();
		pw.close();
		return true;
	}
	
	/**
	 * Emits writeData, which walks the first section of the data object and appends one
	 * writeDataRecord result per element. For three elements, it returns the three record strings
	 * concatenated in order, each already ending with its terminator from endRecord. Field 0 of
	 * the data format must be a section, or the cast fails. The generated writeData returns the
	 * StringBuffer itself rather than a String.
	 */
	private StringBuffer generateWriteBatchDataMethod(DataFormat dataFormat, String delimiter, DesignSpace ds) throws CGException {
		StringBuffer writeMethod = new StringBuffer();
		writeMethod.append("public Object writeData(DataObject obj, TransformContext cxt) throws TransformException {")
				.append(lineSeparator);

		writeMethod.append("StringBuffer buffer = new StringBuffer(2000);").append(lineSeparator);

		DataFieldSection section = (DataFieldSection) dataFormat.getField(0);
		DataFormat secFmt = section.getSectionFormat();
		// writeDataRecord is built from the section's own format and appended after writeData's
		// closing brace, so it becomes a sibling method.
		StringBuffer writeDataMethod = generateWriteMethod(secFmt, "DataRecord", delimiter, ds);

		writeMethod.append("DataObjectSection sec = obj.getSection(0);").append(lineSeparator);
		writeMethod.append("int count = sec.getElementCount();").append(lineSeparator);
		writeMethod.append("for(int i =0; i<count; ++i) {").append(lineSeparator);
		writeMethod.append("buffer.append(writeDataRecord(sec.getElement(i), cxt));").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);

		writeMethod.append("return buffer;").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);

		writeMethod.append(writeDataMethod.toString());
		
		return writeMethod;
	}


	/**
	 * Emits a method named write plus the suffix that casts the incoming DataObject to the
	 * generated class of the format. It appends every field in declaration order into a fresh
	 * output record, ends the record with the format's terminator and returns the record text. A
	 * TransformException inside the try is tagged with the name of the field at the writer's
	 * current index and rethrown.
	 */
	private StringBuffer generateWriteMethod(DataFormat dataFormat, String nDataSuffix, String delimiter, DesignSpace ds) throws CGException {
		String nDataClassExact = ds.getPackageQualifiedClassName(dataFormat);

		StringBuffer writeMethod = new StringBuffer();

		writeMethod.append("public Object write").append(nDataSuffix).append("(DataObject obj, TransformContext cxt) throws TransformException {")
				.append(lineSeparator);

		// For a format class a.b.Rec, this emits a.b.Rec dataObj = (a.b.Rec)obj; a mismatched
		// object fails with a ClassCastException at run time.
		writeMethod.append(nDataClassExact).append(" ").append(dataObjName).append(" = (").append(nDataClassExact)
				.append(")").append("obj").append(";").append(lineSeparator);

		writeMethod.append("FixedOutputWriter out = createOutputRecord();").append(lineSeparator);
		writeMethod.append("try {").append(lineSeparator);

		int fieldCount = dataFormat.getFieldCount();
		for (int j = 0; j < fieldCount; j++) {
			ASCIIFixedDataField fld = (ASCIIFixedDataField) dataFormat.getField(j);
			fld.getName();
			int width = fld.getWidth();
			String fldValueCode = ds.getFieldAccessString(dataObjName, fld);
			String isNotNullCode = ds.getFieldIsNotNull(dataObjName, fld);

			// Both branches write the value when it is present. When it is absent, a nullable
			// field gets filler of its width, while a required field first reports
			// requiredFieldMissing with its index in the parent format and is then padded, so
			// later columns keep their positions.
			if (fld.isNullable()) {
				writeMethod.append("if(").append(isNotNullCode).append("){").append(lineSeparator);
				writeMethod.append(getFieldWriteCode(fld, fldValueCode));
				writeMethod.append("}").append(lineSeparator);
				writeMethod.append("else {").append(lineSeparator);
				writeMethod.append("out.appendNullField(").append(width).append(");").append(lineSeparator);
				writeMethod.append("}").append(lineSeparator);
			} else {
				writeMethod.append("if(").append(isNotNullCode).append("){").append(lineSeparator);
				writeMethod.append(getFieldWriteCode(fld, fldValueCode));
				writeMethod.append("}").append(lineSeparator);
				writeMethod.append("else {").append(lineSeparator);
				writeMethod.append("out.requiredFieldMissing(").append(dataObjName).append(", ").append(fld.getParentFormat().getFieldIndex(fld)).append(");").append(lineSeparator);
				writeMethod.append("out.appendNullField(").append(width).append(");").append(lineSeparator);
				writeMethod.append("}").append(lineSeparator);
			}
		}

		// The terminator expression comes from the parser generator's delimiter logic; the cast
		// requires a fixed-width data format.
		String terminator = ASCIIFixedParserCG.getDelimiterString(delimiter, (ASCIIFixedDataFormat) dataFormat);
		writeMethod.append("out.endRecord(").append(terminator).append(");").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);
		writeMethod.append("catch(TransformException e) {").append(lineSeparator);
		writeMethod.append("e.setFieldName(").append(dataObjName).append(".getFieldName(out.getCurrentFieldIndex()));").append(lineSeparator);
		writeMethod.append("throw e;").append(lineSeparator);
		writeMethod.append("}").append(lineSeparator);

		writeMethod.append("return out.getBuffer().toString();").append(lineSeparator);

		writeMethod.append("}").append(lineSeparator);

		return writeMethod;
	}


	/**
	 * Returns one appendField statement whose trailing arguments depend on the field type, so the
	 * runtime writer resolves the matching overload from their count and kinds.
	 */
	String getFieldWriteCode(ASCIIFixedDataField fld, String fldValueCode){
		int width = fld.getWidth();
		StringBuffer writeMethod = new StringBuffer();
		fld.getName();
		FieldOption fieldOption = fld.getActualFieldOption();
		// For float, double and BigDecimal fields, the option must be a DecimalFieldOption. A
		// configured format passes integer digits, decimal digits and the implied-point flag, for
		// example appendField(v, 5, 2, true); otherwise only the width is passed.
		if(fld.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE) || fld.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) || fld.getType().equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)){
				DecimalFieldOption dOption = (DecimalFieldOption)fieldOption;
				if(dOption.hasFormat()){
					int numberDigits = dOption.getIntegerPartDigits();
					int decimalDigits = dOption.getDecimalPartDigits();
					boolean isDecimalDigitImplied = dOption.isDecimalDigitImplied();
					writeMethod.append("out.appendField(").append(fldValueCode)
							.append(", ").append(numberDigits).append(", ").append(decimalDigits)
							.append(", ").append(isDecimalDigitImplied).append(");").append(lineSeparator);
				}else{
					writeMethod.append("out.appendField(").append(fldValueCode)
							.append(", ").append(width).append(");")
							.append(lineSeparator);
				}
		}else if(fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)){	
			writeMethod.append("out.appendField(").append(fldValueCode)
					.append(", ").append(width).append(", ")
					.append(fieldOption.isRightJustified()).append(");").append(lineSeparator);
		}else if(DataTypeConstants.isDateOrTimeType(fld.getType())){	
			String javaDateFormat = DataTypeConstants.getDesignerDateFormat(fld.getFormat());
			writeMethod.append("out.appendField(").append(fldValueCode)
					.append(", ").append(width).append(", ").append("\"")
					.append(javaDateFormat).append("\");").append(lineSeparator);
		}else if(fld.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)){
			BooleanFieldOption bOption = (BooleanFieldOption)fieldOption;
			writeMethod.append("out.appendField(").append(fldValueCode)
					.append(", ").append(width).append(",")
					.append(getQuotedString(bOption.getTrueValue(),true)).append(",")
					.append(getQuotedString(bOption.getFalseValue(),true)).append(");")	.append(lineSeparator);
		}else if(fld.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE) || fld.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE) || fld.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)){	
				writeMethod.append("out.appendField(").append(fldValueCode)
						.append(", ").append(width).append(", ")
						.append(fieldOption.isRightJustified()).append(");").append(lineSeparator);
		}else{
			writeMethod.append("out.appendField(").append(fldValueCode).append(", ").append(width).append("").append(");").append(lineSeparator);
		}
	return writeMethod.toString();	
	}
}
