/*
 * Generates the Java source of a parser class that reads header, record-data and trailer records
 * into data objects according to a universal fields format. generateCode names the class and
 * output file and registers them for packaging, then generateCode0 writes the class in a fixed
 * order: delimiter fields, constructor, record creator, and the three top-level parse methods.
 * Those methods are built from the field tree: leaf fields become inline read statements chosen by
 * encoding. Nested sections become separate methods, collected in a shared `methods` buffer, and
 * formula helpers go into a JavaClass written at the end. The instance field sectionFieldsHandled
 * carries a field count from a nested sequence back to the loop that called it, so one generator
 * instance should not be used for two generations at once.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaClass;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.universal.ChoiceOption;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.DiscriminatorOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.FieldValueOption;
import com.ixnodor.transform.design.universal.NamedDelimiter;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.RepeatingOption;
import com.ixnodor.transform.design.universal.SectionDelimiterOption;
import com.ixnodor.transform.design.universal.SectionTypeOption;
import com.ixnodor.transform.design.universal.TagOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryRawEncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBinaryOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.QuoteOption;
import com.ixnodor.transform.design.universal.encoding.text.Sign;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalCharset;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingOption;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UniversalParserCG extends ParserCG {

	/**
	 * Prefix of the static parse calls built by generateParserString;
	 * generateASCIIEncodingGenerateFieldSetString later strips everything up to the last dot
	 * before the parenthesis, so the emitted call becomes an unqualified method of the generated
	 * class.
	 */
	static String PARSER_CLASS = "UniversalFieldParser";
	public static final String FIELD_SEP = ".";
	/**
	 * Static and therefore shared by every instance of this generator; generateSequenceParsingCode
	 * assigns it before testing it in its field loop, so the value it holds on entry does not
	 * matter there.
	 */
	private static boolean restrictMethodSize = true;

	/**
	 * Field count at which generateSequenceParsingCode opens a new anonymous runnable block when
	 * method splitting is on; fields of nested sequences count toward the same total.
	 */
	private static final int METHOD_BREAK_BLOCK = 200;
	/**
	 * Passed with the runtime package name to addImportNamespace so the design space records which
	 * runtime namespace and level the generated parser needs.
	 */
	private static final String UNIVERSAL_VERSION = "5.2.1";

	/**
	 * Written at the end of every generateSequenceParsingCode call with that sequence's running
	 * count, and read by the enclosing sequence loop right after a nested section is generated.
	 * For choice or all sections it still holds the value left by the last sequence finished
	 * inside them.
	 */
	private int sectionFieldsHandled;

	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		UniversalFieldsFormat inputFieldsFormat = (UniversalFieldsFormat) elm;
		String className = prefix + "UniversalInputParser"; //$NON-NLS-1$
		String fileName = className + ".java"; //$NON-NLS-1$
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

		ds.setClassName("InputParser", className);

		generateCode0(fileName, className, packageName, prefix, inputFieldsFormat, ds);

		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName,
		new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper
																			  .getRelativePackagePath(packageName, className + "*.class"))); //$NON-NLS-1$
		return true;
	}

	/**
	 * Writes the whole generated source in one pass. The three parse methods are built into
	 * buffers before anything after the constructor is printed, because building them also fills
	 * `methods` with section methods and generatedClass with helper code. Only then are the record
	 * creator, the `record` field, the parse methods, the section methods and the helper class
	 * printed, in that order. The writer is flushed and closed here, so the caller must not write
	 * to the file afterwards.
	 */
	boolean generateCode0(String fileName, String className, String packageName, String prefix,
						  UniversalFieldsFormat inputFieldsFormat, DesignSpace ds) throws IOException, CGException {

		PrintWriter pw = createPrintWriter(fileName);

		pw.println(JavaCGHelper.getPackageDirective(packageName));
		// Wildcard imports cover java.io and both runtime packages, so the generated code can name
		// runtime types such as DataObject and UniversalInputRecord without qualification.
		StringBuffer imports = new StringBuffer();
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.universal.*;").append(lineSeparator);
		addImportNamespace(null, "com.ixnodor.transform.runtime.universal", UNIVERSAL_VERSION, ds);
		pw.println(imports);
		pw.println();

		String baseclass = getBaseClass(inputFieldsFormat, false, ds);
		pw.println("public class " + className + " extends " + baseclass + " {"); //$NON-NLS-1$

		// Named delimiter fields and the setDelimiter/updateDelimiter methods go into this buffer
		// first, so they appear in the class body ahead of the constructor.
		StringBuffer cons = new StringBuffer();
		generateNamedDelimiters(inputFieldsFormat, cons, ds);

		cons.append("public ").append(className).append("(AbstractServiceElement serviceElement) {") //$NON-NLS-1$
			.append(lineSeparator);
		cons.append("super(serviceElement);").append(lineSeparator); //$NON-NLS-1$
		// setEncoding is emitted only when the format declares a default text encoding; otherwise
		// the generated constructor leaves the base class setting untouched.
		if (inputFieldsFormat.getDefaultTextEncoding() != null)
			cons
				.append("setEncoding(").append(getQuotedString(inputFieldsFormat.getDefaultTextEncoding(), true)).append(");") //$NON-NLS-1$ //$NON-NLS-2$
				.append(lineSeparator);
		cons
			.append("setIgnoreTrailingPartialField(").append(inputFieldsFormat.isPartialTrailingField()).append( //$NON-NLS-1$
			");").append( //$NON-NLS-1$
			lineSeparator);

		// Passes true when any field of header, data or trailer, at any section depth, has a
		// non-ASCII encoding (see isBinaryMessage(DataFormat)).
		cons.append("super.setBinary(").append(isBinaryMessage(inputFieldsFormat)).append(");").append(lineSeparator);
						
		cons.append("}").append(lineSeparator);
		pw.print(cons);
		generateCreateObjectMethod(inputFieldsFormat, pw, ds);

		JavaClass generatedClass = new JavaClass(ds);

		StringBuffer methods = new StringBuffer();
		// Called in header, record-data, trailer order, so section methods appear in `methods` in
		// that order as well.
		StringBuffer headerCreateMethod = generateParserMethod("Header", inputFieldsFormat.getHeaderFormat(), methods, //$NON-NLS-1$
		generatedClass, ds);
		StringBuffer dataCreateMethod = generateParserMethod("RecordData", inputFieldsFormat.getDataFormat(), methods, //$NON-NLS-1$
		generatedClass, ds);
		StringBuffer trailerCreateMethod = generateParserMethod("Trailer", inputFieldsFormat.getTrailerFormat(), methods, //$NON-NLS-1$
		generatedClass, ds);
		// Only the record-data format gets a create method here. The header and trailer parse
		// methods receive their data object from the caller as `dobj`.
		pw.println(generatedRecordCreator(inputFieldsFormat.getDataFormat(), "RecordData", ds)); //$NON-NLS-1$
		// Every generated parse method assigns this field first. Section methods read and replace
		// it through getDelimitedRecord, getFixedRecord and getEnclosingRecord, so sub-record
		// bounds pass between methods through this one field instead of through parameters.
		pw.println("UniversalInputRecord record;"); //$NON-NLS-1$
		pw.println("protected UniversalInputRecord getCurrentRecord() { return record;}"); //$NON-NLS-1$
		pw.println(headerCreateMethod);
		pw.println(dataCreateMethod);
		pw.println(trailerCreateMethod);
		pw.println(methods);
		pw.println();
		pw.println();
		pw.println();
		// Written last, inside the class body, because formula contexts created during field
		// generation keep adding helper members to it until all parse methods are built.
		generatedClass.write(pw);
		pw.println("}"); //$NON-NLS-1$
		pw.flush();
		pw.close();
		return true;
	}

	/**
	 * The arguments are not consulted; the generated class always extends the universal runtime
	 * parser.
	 */
	public String getBaseClass(UniversalFieldsFormat fieldsFormat, boolean batchMode, DesignSpace ds) {
		String baseclass = "com.ixnodor.transform.runtime.universal.UniversalInputParser";
		return baseclass;
	}
	
	/**
	 * Emits `protected DataObject createX()`, whose body is the design space's creation statement
	 * for the format followed by a return of the object variable that statement declares. The
	 * names on both lines come from the same design space, so they agree.
	 */
	StringBuffer generatedRecordCreator(DataFormat df, String recordTypeName, DesignSpace ds) {
		StringBuffer method = new StringBuffer();

		method.append("protected DataObject create").append(recordTypeName).append("() throws TransformException { ") //$NON-NLS-1$ //$NON-NLS-2$
			.append(lineSeparator); //$NON-NLS-1$
		String objName = ds.getDataFormatObjectName(df);

		method.append(ds.getDataObjectCreation(df));

		method.append("return ").append(objName).append(";").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$

		method.append("}").append(lineSeparator); //$NON-NLS-1$
		return method;
	}

	/**
	 * ORs the three per-format checks; one binary field anywhere in header, data or trailer marks
	 * the whole message binary.
	 */
	private boolean isBinaryMessage(UniversalFieldsFormat inputFieldsFormat) {
		boolean headerIsBinary = isBinaryMessage(inputFieldsFormat.getHeaderFormat());
		boolean dataIsBinary = isBinaryMessage(inputFieldsFormat.getDataFormat());
		boolean trailerIsBinary = isBinaryMessage(inputFieldsFormat.getTrailerFormat());

		if (headerIsBinary || dataIsBinary || trailerIsBinary)
			return true;
		else
			return false;
	}

	/**
	 * Depth-first scan that returns at the first UniversalDataField whose encoding is not ASCII,
	 * recursing into the format of each UniversalDataSection. A packed-decimal field two sections
	 * deep therefore yields true. Fields of neither type are skipped, and a format with no fields
	 * yields false.
	 */
	private boolean isBinaryMessage(DataFormat dataFormat) {

		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField field = dataFormat.getField(i);
			if (field instanceof UniversalDataField) {
				UniversalDataField universalDataField = (UniversalDataField) field;
				EncodingType type = universalDataField.getEncoding();
				if (type != EncodingType.ASCII) {
					return true;
				}
			} else if (field instanceof UniversalDataSection) {
				UniversalDataSection universalDataSection = (UniversalDataSection) field;
				if (isBinaryMessage(universalDataSection.getSectionFormat()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Escapes the value into Java string-literal form and then quotes it; tags, separators and
	 * filler values all pass through here before being placed into emitted calls.
	 */
	static String getAsEscapedQuotedLiteral(String value) {

		return getQuotedString(EscapedStringLiteral.toStringLiteral(value, true), false, true);
	}

	/**
	 * Emits `parseX(dobj, _record, cxt)`. For a delimited root format the runtime record is first
	 * narrowed with getDelimitedRecord; the trailing-delimiter flag is always true at this level.
	 * The field sequence is parsed next, and assertCompleted is called at the end with the record
	 * name. An empty format produces a method that only stores `_record`.
	 */
	StringBuffer generateParserMethod(String recordTypeName, DataFormat df, StringBuffer methods,
									  GeneratedClass generatedClass, DesignSpace ds) throws CGException {

		StringBuffer method = new StringBuffer();

		ds.getDataFormatObjectName(df);

		ds.getPackageQualifiedClassName(df);

		method
			.append("protected void parse").append(recordTypeName).append("(").append("final DataObject dobj, ") //$NON-NLS-1$ //$NON-NLS-2$
			.append("UniversalInputRecord _record, final TransformContext cxt) throws TransformException { ") //$NON-NLS-1$
			.append(lineSeparator);
		method.append("this.record = _record;").append(lineSeparator); //$NON-NLS-1$	
		// The cast requires df to be a UniversalRootFormat; another DataFormat type would fail
		// here with a ClassCastException, even when it has no fields.
		UniversalRootFormat rootFormat = (UniversalRootFormat) df;

		if (df.getFieldCount() > 0) {

			method.append(ds.getDataObjectCast(df, "dobj")); //$NON-NLS-1$
			boolean ignoreTrailingFields = false;
			boolean excludeDelimiter = false;

			DelimiterOption delimiterOption = rootFormat.getDelimiterOption();
			if (delimiterOption.isDelimited()) {
				ignoreTrailingFields = delimiterOption.isIgnoreTrailingFields();
				excludeDelimiter = delimiterOption.isExcludeDelimiter();
				boolean ignoreTrailingDelimiter = true;
				method
					.append("record = getDelimitedRecord(record, ").append(getDelimiterAsQuotedLiteral(delimiterOption, df, ds)).append(",") //$NON-NLS-1$ //$NON-NLS-2$
					.append(ignoreTrailingFields).append(",").append(ignoreTrailingDelimiter).append(", ").append( //$NON-NLS-1$ //$NON-NLS-2$
					excludeDelimiter).append(");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Declared once per generated method because every ASCII field statement assigns
			// `tempStr` rather than declaring its own local.
			method.append("String tempStr=null;").append(lineSeparator); //$NON-NLS-1$
			// createObject is false because the top-level object already exists as `dobj` and must
			// not be recreated or added to a parent section.
			generateSequenceParsingCode(df, method, methods, ignoreTrailingFields, generatedClass, false, ds);
			if (delimiterOption.isDelimited()) {
				method
					.append("assertCompleted(record, ").append(getQuotedString(getRecordName(df), true)).append(");") //$NON-NLS-1$ //$NON-NLS-2$
					.append(lineSeparator);
			}
		}
		if (recordTypeName.equals("Trailer")) { //$NON-NLS-1$
		}
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		return method;
	}

	/**
	 * For each named delimiter, emits a `static final DEFAULT_` constant and a mutable instance
	 * field that starts at that constant, typed String or String[] depending on whether the
	 * delimiter is a multi-delimiter. updateDelimiter(cxt) reloads every field through
	 * UniversalHelper.getDelimiter with the default as fallback. setDelimiter(name, value) sets
	 * the one field whose design name equals the argument. With no named delimiters, both
	 * generated methods have empty bodies.
	 */
	static void generateNamedDelimiters(UniversalFieldsFormat universalFieldsFormat, StringBuffer method, DesignSpace ds) {
		NamedDelimiters delimiters = universalFieldsFormat.getNamedDelimiters();
		List delimiterList = delimiters.getDelimiters();
		StringBuffer setDelimMethod = new StringBuffer();
		setDelimMethod.append("public void setDelimiter(String name, String value) {").append(lineSeparator); //$NON-NLS-1$
		StringBuffer updateDelimMethod = new StringBuffer();
		updateDelimMethod.append("public void updateDelimiter(TransformContext cxt) {").append(lineSeparator); //$NON-NLS-1$
		for (int i = 0; i < delimiterList.size(); i++) {
			NamedDelimiter namedDelimiter = (NamedDelimiter) delimiterList.get(i);
			String name = toDelimiterVariableName(namedDelimiter.getName(), ds);
			String delimiter = namedDelimiter.getDelimiter();
			String DEFAULT_NAME = "DEFAULT_" + name; //$NON-NLS-1$

			boolean multiDelimiter = DelimiterOption.isMultiDelimiter(delimiter);
			if (multiDelimiter) {
				method
					.append("static final ").append("String[]").append(" ").append(DEFAULT_NAME).append(" = ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(prepareMultiDelimiterLiteral(delimiter)).append(";").append(lineSeparator); //$NON-NLS-1$
				method
					.append("String[]").append(" ").append(name).append(" = ").append(DEFAULT_NAME).append(";") //$NON-NLS-1$ //$NON-NLS-2$
					.append(lineSeparator);
			} else {
				method
					.append("static final ").append("String").append(" ").append(DEFAULT_NAME).append(" = ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(getQuotedStringLiteral(delimiter, true)).append(";").append(lineSeparator); //$NON-NLS-1$
				method
					.append("String").append(" ").append(name).append(" = ").append(DEFAULT_NAME).append(";") //$NON-NLS-1$ //$NON-NLS-2$
					.append(lineSeparator);
			}

			updateDelimMethod
				.append(name).append(" = ").append("UniversalHelper.getDelimiter(cxt, ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(getQuotedString(namedDelimiter.getName())).append(", ").append( //$NON-NLS-1$
				DEFAULT_NAME).append(");").append(lineSeparator); //$NON-NLS-1$

			// The "else " prefix turns the tests into one else-if chain, so at most one field is
			// set per call; if two delimiters share a design name, only the first branch can ever
			// match.
			if (i > 0)
				setDelimMethod.append("else "); //$NON-NLS-1$
			setDelimMethod
				.append("if(name.equals(").append(getQuotedString(namedDelimiter.getName())).append( //$NON-NLS-1$
				"))").append( //$NON-NLS-1$
				lineSeparator);
			setDelimMethod
				.append(name).append(" = ").append("UniversalHelper.toDelimiter(value, ").append( //$NON-NLS-1$ //$NON-NLS-2$
				DEFAULT_NAME).append(");").append(lineSeparator); //$NON-NLS-1$

		}
		updateDelimMethod.append("}").append(lineSeparator); //$NON-NLS-1$
		method.append(updateDelimMethod);
		setDelimMethod.append("}").append(lineSeparator); //$NON-NLS-1$
		method.append(setDelimMethod);
	}

	/**
	 * Builds a `new String[] {...}` literal from the split delimiter string after sorting the
	 * parts longest first, with equal lengths ordered alphabetically; "a", "abc", "ab" become
	 * "abc", "ab", "a". The sort works on Arrays.asList, which is backed by the array, so the
	 * array itself is reordered before it is printed.
	 */
	private static String prepareMultiDelimiterLiteral(String delimiter) {
		final StringBuffer method = new StringBuffer();
		String[] delims = DelimiterOption.splitMultiDelimiter(delimiter);
		Collections.sort(Arrays.asList(delims), new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = (String) o1;
				String s2 = (String) o2;
				int ret = s2.length() - s1.length();// sort by longer first
				// if same length then sort by alphabetical order - be consistent
				// others
				// important is to resolve substring matching conflicts i.e.
				// shorter subsuming longer
				if (ret == 0)
					return s1.compareTo(s2);
				else
					return ret;
			}
		});
		method.append("new String[] {"); //$NON-NLS-1$
		for (int j = 0; j < delims.length; j++) {
			String delim = delims[j];
			if (j > 0)
				method.append(", "); //$NON-NLS-1$
			method.append(getQuotedStringLiteral(delim, true));
		}
		method.append("}"); //$NON-NLS-1$
		return method.toString();
	}

	/**
	 * Prefixes the design space's field-name form of the delimiter name; the same function names
	 * the fields in generateNamedDelimiters and the references in getDefinedDelimiter, so both
	 * always match.
	 */
	private static String toDelimiterVariableName(String name, DesignSpace ds) {
		return "DELIMITER_" + ds.toFieldName(name); //$NON-NLS-1$
	}

	/**
	 * Resolves the fields format from the field's root format, then defers to the format-based
	 * lookup below.
	 */
	static String getDefinedDelimiter(String name, DataField fixedField, DesignSpace ds, String literalDelimiter) {
		UniversalFieldsFormat fieldsFormat = getUniversalFieldsFormat(fixedField);
		return getDefinedDelimiter(name, fieldsFormat, ds, literalDelimiter);
	}

	/**
	 * When the delimiter text equals the name of a named delimiter, returns the instance-field
	 * name, so the parsing code reads the value that setDelimiter and updateDelimiter can change
	 * at run time. Otherwise the precomputed literal is emitted and cannot be changed after
	 * generation.
	 */
	private static String getDefinedDelimiter(String name, UniversalFieldsFormat fieldsFormat, DesignSpace ds, String literalDelimiter) {
		NamedDelimiters delimiters = fieldsFormat.getNamedDelimiters();
		if (delimiters.containsName(name))
			return toDelimiterVariableName(name, ds);
		else
			return literalDelimiter;
	}

	/**
	 * Overloads differ only in how the fallback literal is produced: field delimiters quote
	 * themselves, option-based ones are quoted with escaping, and raw strings go through
	 * getAsEscapedQuotedLiteral.
	 */
	static String getDelimiterAsQuotedLiteral(FieldDelimiterOption fieldDelimiter, UniversalDataField fixedField,
											  DesignSpace ds) {
		return getDefinedDelimiter(fieldDelimiter.getDelimiter(), fixedField, ds,
		fieldDelimiter.getDelimiterAsQuotedLiteral(true));
	}

	static String getDelimiterAsQuotedLiteral(DelimiterOption delimiterOption, DataFormat fixedField, DesignSpace ds) {
		return getDefinedDelimiter(delimiterOption.getDelimiter(), getUniversalFieldsFormat(fixedField), ds,
		getQuotedString(delimiterOption.getDelimiterAsLiteral(true), false, true));
	}

	static String getDelimiterAsQuotedLiteral(String delimiter, DataField fixedField, DesignSpace ds) {
		return getDefinedDelimiter(delimiter, getUniversalFieldsFormat(fixedField), ds, getAsEscapedQuotedLiteral(delimiter));
	}

	static String getDelimiterAsQuotedLiteral(DelimiterOption delimiterOption, DataField fixedField, DesignSpace ds) {
		return getDefinedDelimiter(delimiterOption.getDelimiter(), fixedField, ds,
		getQuotedString(delimiterOption.getDelimiterAsLiteral(true), false, true));
	}

	static String getSectionDelimiterAsQuotedLiteral(SectionDelimiterOption delimiterOption, DataField fixedField,
													 DesignSpace ds) {
		return getDefinedDelimiter(delimiterOption.getSectionDelimiter(), fixedField, ds,
		getQuotedString(delimiterOption.getSectionDelimiterAsLiteral(true), false, true));
	}

	/**
	 * Root formats are named by their own name; nested formats take the name of the section that
	 * owns them, which is the name assertCompleted reports.
	 */
	String getRecordName(DataFormat df) {
		if (df.isRootFormat()) {
			return df.getName();
		}
		return df.getParentSection().getName();
	}

	/**
	 * Emits the parsing of one sequence: a try block holding onSectionStart, startSequence, one
	 * statement group per field, endSequence, an assertCompleted when the parent section is
	 * bounded, and onSectionEnd. A catch passes TransformException to handleException with the
	 * sequence object. When createObject is true, a final object is declared and added to the
	 * parent section first, which nested sequences need because they have no `dobj`.
	 */
	private void generateSequenceParsingCode(DataFormat df,
											 StringBuffer method,
											 StringBuffer methods,
											 boolean ignoreTrailingFields,
											 GeneratedClass generatedClass, boolean createObject, DesignSpace ds) throws CGException {
		boolean methodBreak=false;
		int fieldsHandled=0;
		String objName = ds.getDataFormatObjectName(df);

		if (createObject) {
			method.append("final ").append(ds.getDataObjectCreation(df)); //$NON-NLS-1$
			method.append(ds.getSectionElementAdd(df.getParentSection()));
		}

		method.append("try {").append(lineSeparator); //$NON-NLS-1$
		onSectionStartCallback(df, method, ds);
		method.append("record.startSequence();").append(lineSeparator); //$NON-NLS-1$
		int fldCount = df.getFieldCount();
		// -1 means no trailing marker: the loop index is never -1, so startTrailingFields is
		// emitted only when trailing fields are ignored and the format reports a trailing index.
		int trailingFieldIndex = -1;
		if (ignoreTrailingFields)
			trailingFieldIndex = df.findTrailingFieldIndex();
		
		restrictMethodSize = false;
		if (fldCount > 0) {
			for (int i = 0; i < fldCount; i++) {
				fieldsHandled++;
				// When the running count reaches METHOD_BREAK_BLOCK with restrictMethodSize set,
				// the rest of the fields go into an anonymous TransformRunnable whose run() is
				// invoked in place. A block that is already open is closed first. Each block
				// redeclares tempStr, since locals of the outer method are not visible inside it,
				// and the count starts again at zero.
				if(restrictMethodSize && (fieldsHandled>=METHOD_BREAK_BLOCK)){
					if(methodBreak){
						method.append("}").append(lineSeparator);				
						method.append("}.run();").append(lineSeparator);  //$NON-NLS-1$
						}
					methodBreak=true;
					method.append("// Method code size problem. Break into smaller method").append(lineSeparator);	 //$NON-NLS-1$
					method.append("new TransformRunnable() {").append(lineSeparator); //$NON-NLS-1$
					method.append("public void run() throws TransformException { ").append(lineSeparator); //$NON-NLS-1$
					method.append("String tempStr=null;").append(lineSeparator); //$NON-NLS-1$
					fieldsHandled=0;
					}
				DataField fld = df.getField(i);
				if (i == trailingFieldIndex) {
					method.append("record.startTrailingFields();").append(lineSeparator); //$NON-NLS-1$
				}
				if (fld instanceof UniversalDataSection) {
					generateSectionParsingCode((UniversalDataSection) fld, objName, method, methods, generatedClass, ds);
					// Handle section fields
					fieldsHandled+=sectionFieldsHandled;
				} else {

					generateFieldParsingCode((UniversalDataField) fld, objName, method, generatedClass, ds);

				}
			}
		}
		method.append("record.endSequence();").append(lineSeparator); //$NON-NLS-1$
		checkAssertCompletedCode(df, method, ds);
		onSectionEndCallback(df, method, ds);
		// Closes the last runnable block after endSequence and the callbacks, so those calls run
		// inside it, and before the try block is closed.
		if(methodBreak){
			method.append("}").append(lineSeparator); //$NON-NLS-1$
			method.append("}.run();").append(lineSeparator);  //$NON-NLS-1$
		}
		
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		method.append("catch(TransformException e) {").append(lineSeparator); //$NON-NLS-1$
		method.append("handleException(e, record, "
			+ objName + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		
		// Publishes the count since the last block break, not the total, for the enclosing
		// sequence loop to add.
		sectionFieldsHandled=fieldsHandled;
	}

	/**
	 * Emits assertCompleted only when the owning section is delimited or length-preceded, because
	 * only those sections parse from a bounded sub-record. A null parent section yields no check.
	 */
	private void checkAssertCompletedCode(DataFormat df, StringBuffer method, DesignSpace ds) {
		String dataFormatObjectName = ds.getDataFormatObjectName(df);
		if (isBoundedSection((UniversalDataSection) df.getParentSection())) {
			method
				.append("assertCompleted(record, ").append(dataFormatObjectName).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(getQuotedString(getRecordName(df), true)).append(");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void onSectionStartCallback(DataFormat df, StringBuffer method, DesignSpace ds) {
		method.append("onSectionStart(" + ds.getDataFormatObjectAccessName(df) + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void onSectionEndCallback(DataFormat df, StringBuffer method, DesignSpace ds) {
		method.append("onSectionEnd(" + ds.getDataFormatObjectAccessName(df) + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Emits one choice: it creates the section object, adds it to its parent, and tries each
	 * discriminator in turn inside startChoice/endChoice. Only a non-optional section gets a final
	 * `missingChoice` branch. When padding is required, the start index is saved and the unused
	 * rest of the maximum length is skipped. With a maximum of 20 and a branch that consumed 12,
	 * the call is skipChoicePadding(20 - 12), which skips 8.
	 */
	private void generateChoiceParsingCode(UniversalDataSection section,
										   StringBuffer method,
										   StringBuffer methods,
										   List discriminators,
										   GeneratedClass generatedClass,
										   DesignSpace ds) throws CGException {
		boolean requiresPadding = section.isPaddingRequired();
		DataFormat df = section.getSectionFormat();
		String objName = ds.getDataFormatObjectName(df);
		method.append("final ").append(ds.getDataObjectCreation(df)); //$NON-NLS-1$
		method.append(ds.getSectionElementAdd(df.getParentSection()));
		method.append("try {").append(lineSeparator); //$NON-NLS-1$
		String choiceStartVarName = "start" + ds.getSectionUniqueSuffix(section); //$NON-NLS-1$
		if (requiresPadding) {
			method
				.append("int ").append(choiceStartVarName).append(" = record.getCurrentIndex();").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String defaultChoice = null;
		if (!section.isOptional())
			defaultChoice = "missingChoice(record," + objName + ");" + lineSeparator; //$NON-NLS-1$ //$NON-NLS-2$
		onSectionStartCallback(df, method, ds);
		method.append("record.startChoice();").append(lineSeparator); //$NON-NLS-1$
		generateSectionChoices(discriminators, objName, method, methods, defaultChoice, generatedClass, ds);

		if (requiresPadding) {
			int recordLength = section.getLengthInfo().getMaxLength();
			method
				.append("record.skipChoicePadding(").append(recordLength).append(" - (record.getCurrentIndex() - ") //$NON-NLS-1$ //$NON-NLS-2$ 
				.append(choiceStartVarName).append("));") //$NON-NLS-1$
			.append( //$NON-NLS-1$
			lineSeparator);
		}
		method.append("record.endChoice();").append(lineSeparator); //$NON-NLS-1$
		checkAssertCompletedCode(df, method, ds);
		onSectionEndCallback(df, method, ds);
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		method.append("catch(TransformException e) {").append(lineSeparator); //$NON-NLS-1$
		method.append("handleException(e, record, "
			+ objName + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		method.append("}").append(lineSeparator); //$NON-NLS-1$

	}

	// TODO: make sure monitor session i.e. startAll, endAll is invoked on
	// exception as well
	private void generateAllParsingCode(UniversalDataSection section,
										StringBuffer method,
										StringBuffer methods,
										List discriminators,
										GeneratedClass generatedClass,
										DesignSpace ds) throws CGException {

		// Emits an all-group as an endless loop between startAll and endAll. Each pass stops if
		// the record is empty, otherwise it tries the discriminators in order, with "break;" as
		// the fallback branch when no condition matches. Members may therefore appear in any
		// order, and defaults and required-field checks can run only after the loop, through
		// generateAllConstraints.
		DataFormat df = section.getSectionFormat();
		String objName = ds.getDataFormatObjectName(df);
		method.append("final ").append(ds.getDataObjectCreation(df)); //$NON-NLS-1$
		method.append(ds.getSectionElementAdd(df.getParentSection()));
		method.append("try {").append(lineSeparator); //$NON-NLS-1$
		onSectionStartCallback(df, method, ds);
		method.append("record.startAll();").append(lineSeparator); //$NON-NLS-1$
		method.append("while(true) {").append(lineSeparator); //$NON-NLS-1$

		method.append("if(record.isEmpty()) {").append(lineSeparator); //$NON-NLS-1$
		method.append("break;").append(lineSeparator); //$NON-NLS-1$
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		generateSectionChoices(discriminators, objName, method, methods,
		"break;" + lineSeparator, generatedClass, ds); //$NON-NLS-1$

		method.append("} ").append(lineSeparator); //$NON-NLS-1$
		method.append("record.endAll();").append(lineSeparator); //$NON-NLS-1$
		checkAssertCompletedCode(df, method, ds);
		onSectionEndCallback(df, method, ds);

		method.append(generateAllConstraints(section, ds).toString());
		method.append("}").append(lineSeparator); //$NON-NLS-1$
		method.append("catch(TransformException e) {").append(lineSeparator); //$NON-NLS-1$
		method.append("handleException(e, record, "
			+ objName + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		method.append("}").append(lineSeparator); //$NON-NLS-1$
	}

	/**
	 * Builds the checks that follow an all-group loop. A field with a non-empty default gets an
	 * if-null block that sets the parsed default. A non-nullable field gets assertNotNull with its
	 * index, and a non-optional subsection gets assertConstraints. Fillers are tested first and
	 * skipped: they are also UniversalDataFields, so reversing the first two tests would give them
	 * checks.
	 */
	private StringBuffer generateAllConstraints(UniversalDataSection section, DesignSpace ds) throws CGException {

		StringBuffer constraintChecks = new StringBuffer();
		DataFormat df = section.getSectionFormat();
		String objName = ds.getDataFormatObjectName(df);

		int fldCount = df.getFieldCount();
		for (int i = 0; i < fldCount; i++) {
			DataField fld = df.getField(i);
			if (fld instanceof UniversalFillerField) {
				continue; // No need to enforce bounds for filler fields 
			} else if (fld instanceof UniversalDataField) {
				UniversalDataField universalDataField = (UniversalDataField) fld;
				LanguageType type = ds.getLanguageType(fld);
				int fieldIndex = df.getFieldIndex(fld);
				String defValue = fld.getDefaultValue();
				if (defValue != null && defValue.length() > 0) {
					constraintChecks
						.append("if(").append(ds.getFieldIsNull(objName, universalDataField)).append("){") //$NON-NLS-1$ //$NON-NLS-2$
						.append(lineSeparator);
					String defValueCode = ds.getParsedString(defValue, type, fld.getFormat()); //$NON-NLS-1$ //$NON-NLS-2$
					constraintChecks.append(setToDestinationField(universalDataField, defValueCode, ds).toString()); //$NON-NLS-1$
					constraintChecks.append("} ").append(lineSeparator); //$NON-NLS-1$
				}
				if (!fld.isNullable()) {
					constraintChecks
						.append("assertNotNull(").append(objName).append(",").append(fieldIndex).append(");") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						.append(lineSeparator);
				}
			} else if (fld instanceof UniversalDataSection) {
				UniversalDataSection universalDataSection = (UniversalDataSection) fld;
				if (!universalDataSection.isOptional()) {
					int fieldIndex = universalDataSection.getParentFormat().getFieldIndex(universalDataSection);
					constraintChecks
						.append("assertConstraints(record, ").append(objName).append(",").append(fieldIndex).append(");") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						.append(lineSeparator);
				}
			}
		}
		return constraintChecks;
	}

	/**
	 * Chains the discriminators as nested else blocks and counts the opened `else {` so it can
	 * close them all at the end. Three conditioned entries plus a default give if(c1){..} else {
	 * if(c2){..} else { if(c3){..} else { default } } }, with elseCount 3. An entry with no
	 * condition opens a plain block that always runs. hasCondition reflects only the last entry,
	 * so the default branch is added only when that last entry had a condition.
	 */
	private void generateSectionChoices(List discriminators,
										String objName,
										StringBuffer method,
										StringBuffer methods,
										String defaultChoiceCode,
										GeneratedClass generatedClass,
										DesignSpace ds) throws CGException {
		int index = 0;
		int elseCount = 0;
		boolean hasCondition = false;
		for (Iterator it = discriminators.iterator(); it.hasNext();) {

			DiscriminatorOption disOpt = (DiscriminatorOption) it.next();
			DataField fld = disOpt.getField();
			if (index > 0) {
				method.append("else {").append(lineSeparator); //$NON-NLS-1$
				++elseCount;
			}
			hasCondition = generateFieldDiscriminator(fld, disOpt, method, generatedClass, ds);
			if (fld instanceof UniversalDataSection) {
				generateSectionParsingCode((UniversalDataSection) fld, objName, method, methods, generatedClass, ds);
			} else {
				if (!(fld instanceof UniversalFillerField)) {
					// Non-filler fields are preceded by assertFieldNew with their index in the
					// parent format, emitted inside the branch that matched.
					int fieldIndex = fld.getParentFormat().getFieldIndex(fld);
					method
						.append("assertFieldNew(record, ").append(objName).append(",") //$NON-NLS-1$ //$NON-NLS-2$
						.append(fieldIndex).append(");").append(lineSeparator); //$NON-NLS-1$
				}
				generateFieldParsingCode((UniversalDataField) fld, objName, method, generatedClass, ds);
			}
			method.append("}").append(lineSeparator); //$NON-NLS-1$
			index++;
		}
		if (hasCondition && defaultChoiceCode != null && defaultChoiceCode.length() > 0) {
			method.append("else { ").append(lineSeparator); //$NON-NLS-1$
			method.append(defaultChoiceCode);
			++elseCount;
		}
		for (int i = 0; i < elseCount; i++) {
			method.append("}").append(lineSeparator); //$NON-NLS-1$
		}
	}

	/**
	 * Emits a call `parseSUFFIX(obj, cxt)` into the caller and builds that method separately,
	 * appending it to `methods` once complete. Inner section methods are appended first, so
	 * callees end up ahead of their caller in the output. The body consumes the section in this
	 * order: location and read callbacks, an outer delimiter sub-record when a section delimiter
	 * is set, the repeat loop and discriminator, the tag, the per-instance sub-record, the inner
	 * format, and then the restores and constraint checks.
	 */
	private void generateSectionParsingCode(UniversalDataSection section,
											String objName,
											StringBuffer callerMethod,
											StringBuffer methods,
											GeneratedClass generatedClass,
											DesignSpace ds) throws CGException {

		DataFormat parentFormat = section.getParentFormat();
		StringBuffer method = new StringBuffer();
		String methodName = getMethodName(section, ds);

		callerMethod.append(methodName + "(" + objName + ", cxt);").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$

		method
			.append("void ").append( //$NON-NLS-1$
			methodName).append("(").append( //$NON-NLS-1$
			ds.getDataObjectDeclaration(parentFormat)).append( //$NON-NLS-1$
			", final TransformContext cxt) throws TransformException {").append( //$NON-NLS-1$
			lineSeparator);

		method.append("String tempStr=null;").append(lineSeparator); //$NON-NLS-1$
		String secName = ds.getSectionObjectName(section);
		DataFormat secFmt = section.getSectionFormat();
		ds.getDataFormatObjectName(secFmt);
		String tempVarSuffix = ds.getSectionUniqueSuffix(section);
		String countName = "count" + tempVarSuffix; //$NON-NLS-1$
		String tempIt = "secIt" + ds.getSectionUniqueSuffix(section); //$NON-NLS-1$
		method.append("//").append(section.getQualifiedName()).append(lineSeparator); //$NON-NLS-1$
		generateLocationCall(section, generatedClass, method);
		generateOnFieldCall(objName, section, method, ds);

		boolean ignoreTrailingFields = false;
		boolean excludeDelimiter = false;
		SectionDelimiterOption delimiterOption = null;
		boolean hasSectionDelimiter = false;

		if (section.isDelimited()) {
			delimiterOption = section.getSectionTypeOption().getActualDelimiterOption(section);
			ignoreTrailingFields = delimiterOption.isIgnoreTrailingFields();
			excludeDelimiter = delimiterOption.isExcludeDelimiter();

			String sectionDelim = delimiterOption.getSectionDelimiter();
			hasSectionDelimiter = StringUtils.isNotEmpty(sectionDelim);

			// This outer sub-record spans every repetition of the section and is released by the
			// getEnclosingRecord emitted after the loop; the per-instance sub-record further down
			// is narrowed and released once per pass.
			if (hasSectionDelimiter) {
				method  
					.append("record = getDelimitedRecord(record, ").append( //$NON-NLS-1$
					getSectionDelimiterAsQuotedLiteral(delimiterOption, section, ds)).append(", ")//$NON-NLS-1$ //$NON-NLS-2$
					.append(ignoreTrailingFields).append(", ").append(true).append(", ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(excludeDelimiter).append( //$NON-NLS-1$
					");") //$NON-NLS-1$
					.append( //$NON-NLS-1$
					lineSeparator);
			}
		} else {
			// length-preceded sections are bounded after the section tag is consumed
			section.isLengthPreceded();
		}

		method.append(ds.getSectionAccessDeclaration(objName, section));
		RepeatingOption repeatingOption = section.getRepeatingOption();
		StringBuffer discriminatorCondition = new StringBuffer();
		// A tagged section is treated as discriminated, so its tag test wraps each pass even when
		// the repeat option itself has no discriminator.
		boolean discriminated = repeatingOption.isDiscriminated();
		discriminated |= section.isTagged();
		boolean breakOnFailure = false;
		if (discriminated) {
			generateSectionDiscriminator(section, discriminatorCondition, generatedClass, ds);
		} else if (section.isTagged()) {
			generateSectionDiscriminator(section, discriminatorCondition, generatedClass, ds);
		}

		// Picks the loop bound. A fixed count is emitted as a literal, so 5 gives `< 5`. A
		// discriminated repeat uses Integer.MAX_VALUE-1 and relies on the `else break` emitted
		// later to stop at the first instance whose condition fails. Otherwise the bound stays the
		// local `count<suffix>` declared below for variable instances.
		boolean loopBlock = section.isRepeating();
		if (section.isRepeating()) {
			if (repeatingOption.isFixedInstances()) {
				countName = Integer.toString(repeatingOption.getCount());
			} else if (repeatingOption.isDiscriminated()) {
				breakOnFailure = true;
				countName = "Integer.MAX_VALUE-1";//$NON-NLS-1$
			}
		}
		if (repeatingOption.isVariableInstances()) {
			loopBlock = true;
			String countFieldName = repeatingOption.getCountFieldName();
			// The count name is looked up as a qualified field from the root. If no such field
			// exists, the text is compiled as a formula whose statements are appended to the
			// method, and the returned expression becomes the count.
			DataField countField = section.getRootFormat().getQualifiedField(countFieldName, true);
			String countValueStr;
			if (countField != null) {
				countValueStr = ds.getFieldAccessString(FormulaCodeHelper.getFieldAccessName(countField
																					 .getParentFormat(), section, ds), countField);
			} else {
				FormulaCodeHelper codeHelper = new FormulaCodeHelper(section, generatedClass, ds);
				countValueStr = codeHelper.appendCodeToMethod(countFieldName, method);
			}
			method
				.append("int ").append(countName).append(" = ").append( //$NON-NLS-1$ //$NON-NLS-2$
				countValueStr).append(";").append(lineSeparator); //$NON-NLS-1$
		}

		if (loopBlock) {
			method
				.append("for(int ").append(tempIt).append(" =0; ").append( //$NON-NLS-1$ //$NON-NLS-2$
				tempIt).append(" < ").append(countName).append(";").append("++").append( //$NON-NLS-1$ //$NON-NLS-2$
				tempIt).append(") { ").append(lineSeparator); //$NON-NLS-1$
		}

		// Opens `if(cond) {`, or a bare `{` when there is no condition; the matching brace is
		// emitted after the sub-record is released.
		if (discriminated || section.isTagged()) {
			method.append(discriminatorCondition.toString());
		}
		// The tag is consumed before the instance is parsed. A separator that names a named
		// delimiter is passed as the delimiter field, so run-time changes to that delimiter apply
		// here too.
		if (section.isTagged()) {
			TagOption tagOption = section.getTagOption();
			String tag = tagOption.getTag();
			if (tagOption.hasSeparator()) {
				String separator = tagOption.getSeparator();
				String separatorLiteral = getDelimiterAsQuotedLiteral(separator, section, ds);
				method.append("record.skipSectionTag(").append( //$NON-NLS-1$
				getAsEscapedQuotedLiteral(tag)).append(", ").append( //$NON-NLS-1$
				separatorLiteral).append(");").append(lineSeparator); //$NON-NLS-1$
			} else {
				method.append("record.skipSectionTag(").append( //$NON-NLS-1$
				getAsEscapedQuotedLiteral(tag)).append(");").append(lineSeparator); //$NON-NLS-1$
			}
		}

		// adjust record to parse current section 
		boolean compoundField=false;
		// For compound fields the inner parsing is wrapped in if(record.getLength() > 0), so an
		// empty sub-record leaves the section object unpopulated. That guard is opened only in the
		// delimited or length-preceded branches, which match isBoundedSection, so the brace closed
		// at the restore always has its opening.
		if(section.isCompoundField()){
			compoundField=true;
			}
		
		if (section.isDelimited()) {
			ignoreTrailingFields = delimiterOption.isIgnoreTrailingFields();
			excludeDelimiter = delimiterOption.isExcludeDelimiter();
			boolean ignoreTrailingDelimiter = true;

			method
				.append("record = getDelimitedRecord(record, ").append(getDelimiterAsQuotedLiteral(delimiterOption, section, ds)) //$NON-NLS-1$ 
				.append(", ").append(ignoreTrailingFields).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(ignoreTrailingDelimiter).append(", ").append(excludeDelimiter).append ( //$NON-NLS-1$
				");").append( //$NON-NLS-1$
				lineSeparator);
			if(compoundField){
				method.append("if(record.getLength() > 0) {").append(lineSeparator);
			}
		} else if (section.isLengthPreceded()) {
			// The length expression comes from a length field or a formula, as for the repeat
			// count; getFixedRecord then bounds the sub-record to that many units.
			String lengthStr = generateSectionLengthPreceded(section, method, generatedClass, ds);
			ignoreTrailingFields = section.getSectionTypeOption().getLengthPrecededOption().isIgnoreTrailingFields();
			method
				.append("record = getFixedRecord(record, ").append(lengthStr).append(", ")//$NON-NLS-1$ 
				.append(ignoreTrailingFields).append( //$NON-NLS-1$
				");").append( //$NON-NLS-1$
				lineSeparator);
			if(compoundField){
				method.append("if(record.getLength() > 0) {").append(lineSeparator);
			}
		}
		
		// Builds the inner format into its own buffer, because it may create further section
		// methods, and splices it in only after the sub-record setup above.
		StringBuffer secCodeBuffer = generateSectionFormatParsingCode(section, ignoreTrailingFields, methods,
		generatedClass, ds);
		method.append(secCodeBuffer.toString()).append(lineSeparator);

		// Restores the record narrowed for this instance. This must happen before the loop brace
		// closes, or the next pass would start inside the previous instance's bounds.
		if (isBoundedSection(section)) {
			if(compoundField){
				method.append("}").append(lineSeparator); 
				}
			method.append("record = record.getEnclosingRecord();").append(lineSeparator); //$NON-NLS-1$
		}
		if (discriminated) {
			method.append("}").append(lineSeparator); //$NON-NLS-1$

			if (breakOnFailure) {
				method.append("else {").append(lineSeparator); //$NON-NLS-1$
				method.append("break;").append(lineSeparator); //$NON-NLS-1$
				method.append("}").append(lineSeparator); //$NON-NLS-1$
			}
		}

		if (loopBlock) {
			method.append("}").append(lineSeparator); //$NON-NLS-1$
		}
		// Checks that the outer section-delimited record was fully consumed, then restores the
		// enclosing record so the caller continues after the section.
		if (hasSectionDelimiter) {
			method
				.append("assertCompleted(record, ").append(ds.getSectionObjectName(section)) //$NON-NLS-1$
				.append(", ").append(getQuotedString(getRecordName(secFmt), true)).append(");"). //$NON-NLS-1$ //$NON-NLS-2$
			append( //$NON-NLS-1$
			lineSeparator);
			method.append("record = record.getEnclosingRecord();").append(lineSeparator); //$NON-NLS-1$
		}
		method.append("assertConstraints(record, " + secName + ");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		method.append("}").append(lineSeparator); //$NON-NLS-1$

		methods.append(method);
	}

	/**
	 * Bounded sections are those that read from a narrowed sub-record, either delimited or
	 * length-preceded; null counts as unbounded.
	 */
	private boolean isBoundedSection(UniversalDataSection section) {
		if (section == null)
			return false;
		return (section.isDelimited() || section.isLengthPreceded());
	}

	/**
	 * Returns a Java expression for the section length: a field access when the name resolves to a
	 * field from the root format, otherwise a formula result whose setup statements have been
	 * appended to `method`.
	 */
	private String generateSectionLengthPreceded(UniversalDataSection section,
												 StringBuffer method,
												 GeneratedClass generatedClass,
												 DesignSpace ds) throws CGException {
		String lengthStr;

		SectionTypeOption sectionTypeOption = section.getSectionTypeOption();
		String lengthFieldName = sectionTypeOption.getLengthPrecededOption().getLengthFieldName();
		DataField lengthField = section.getRootFormat().getQualifiedField(lengthFieldName, true);
		if (lengthField != null) {
			lengthStr = ds.getFieldAccessString(FormulaCodeHelper.getFieldAccessName(lengthField.getParentFormat(),
																 section, ds), lengthField);
		} else {
			FormulaCodeHelper codeHelper = new FormulaCodeHelper(section, generatedClass, ds);
			lengthStr = codeHelper.appendCodeToMethod(lengthFieldName, method);
		}
		return lengthStr;
	}

	/**
	 * Names the generated method after the section's unique suffix, the same suffix used for the
	 * count and iterator locals, so they cannot clash between sections.
	 */
	private String getMethodName(UniversalDataSection section, DesignSpace ds) {
		return "parse" + ds.getSectionUniqueSuffix(section);
	}

	/**
	 * Returns true for any non-null string, an empty one included.
	 */
	private boolean hasSectionDelimiter(String sectionDelim) {
		if (sectionDelim != null)
			return true;
		else
			return false;
	}

	/**
	 * Dispatches on section kind. A sequence is generated with createObject true because it has no
	 * pre-made object. Choice and all sections first build and reorder their discriminator list. A
	 * section that is none of the three produces an empty buffer.
	 */
	private StringBuffer generateSectionFormatParsingCode(UniversalDataSection section,
														  boolean ignoreTrailingFields,
														  StringBuffer methods,
														  GeneratedClass generatedClass,
														  DesignSpace ds) throws CGException {

		StringBuffer secCodeBuffer = new StringBuffer();

		if (!section.isChoice() && !section.isAll()) {
			if (section.isSequence()) {
				generateSequenceParsingCode(section.getSectionFormat(), secCodeBuffer, methods, ignoreTrailingFields,
				generatedClass,true, ds);
			}
		} else { 
			List discriminators = prepareAutoDiscriminatorsForFields(section);
			reorderDiscriminator(discriminators); 				
			if (section.isChoice())
				generateChoiceParsingCode(section, secCodeBuffer, methods, discriminators, generatedClass, ds);
			else
				generateAllParsingCode(section, secCodeBuffer, methods, discriminators, generatedClass, ds);
		}
		return secCodeBuffer;
	}

	/**
	 * Sorts discriminators so that one whose effective tag extends another's is tried first. Tags
	 * "AB" and "ABC" compare as 1 for ("AB","ABC"), so "ABC" is tested before "AB" could match its
	 * prefix. Pairs without that relation keep their order from a snapshot taken before sorting,
	 * and Collections.sort is stable. Escaped tags are unescaped before comparing, and an invalid
	 * escape compares as equal.
	 */
	private void reorderDiscriminator(List discriminators) {
		/*
		* LHS is section which is parent, RHS section which is child sort disc such that RHS would come
		* prior to LHS
		*/
		final List oldList = new ArrayList(discriminators);
		Collections.sort(discriminators, new Comparator() {
			public int compare(Object o1, Object o2) {
				DiscriminatorOption discriminatorOption1 = (DiscriminatorOption) o1;
				DiscriminatorOption discriminatorOption2 = (DiscriminatorOption) o2;
				String tag1 = getEffectiveTag(discriminatorOption1);
				String tag2 = getEffectiveTag(discriminatorOption2);
				if (tag1 != null && tag2 != null) {
					// Consider escaped character
					try {
						tag1 = EscapedStringLiteral.toJavaString(tag1);
						tag2 = EscapedStringLiteral.toJavaString(tag2);
					} catch (IllegalValueException e) {
						// Invalid tag fall back on old order
						return 0;
					}
					if (tag2.startsWith(tag1))
						return 1; //sub section
					else if (tag1.startsWith(tag2))
						return -1;
				}
				// fall back on old order
				int oldIndex1 = oldList.indexOf(discriminatorOption1);
				int oldIndex2 = oldList.indexOf(discriminatorOption2);
				return (oldIndex1 - oldIndex2);
			}

			// Returns the tag that matching will actually test: a tagged field's tag, a tagged
			// section's tag, or the default of a section's fixed filler. It returns null when the
			// discriminator has a parse constraint or the section is discriminated by a field,
			// which leaves those entries in snapshot order.
			private String getEffectiveTag(DiscriminatorOption discriminatorOption) {
				if ( discriminatorOption != null && !discriminatorOption.hasParseConstraint()) {
					DataField refField = discriminatorOption.getField();
					if (refField instanceof UniversalDataField) {
						UniversalDataField universalDataField = (UniversalDataField) refField;
						if (universalDataField.isTagged()) {
							return universalDataField.getTag();
						}
					}
					if (refField instanceof UniversalDataSection) {
						UniversalDataSection sec = (UniversalDataSection) refField;
						if (sec.hasFieldDiscriminator())
							return null; //ordering after field discriminated section 
						if (sec.isTagged()) {
							return sec.getTag();			
						}
						UniversalFillerField filler = getFixedFiller(sec);
						if (filler != null) {
							return filler.getDefaultValue();
						}
					}
					return null;
				}
				return null;
			}
		});
	}

	/**
	 * This section either discriminated using filler or auto discriminated or if none list identified use chained selection.
	 */
	private List prepareAutoDiscriminatorsForFields(UniversalDataSection section) {
		// Keeps an explicit discriminator only if it has a parse constraint, and synthesizes one
		// for fields that can auto-discriminate or have a field discriminator. Every other field
		// overwrites lastElse, so only the last such field is kept, appended at the end. Fields A
		// (constraint), B (none), C (tagged), D (none) give A, C, D, and B is dropped. The
		// appended entry has no parse constraint, so its condition comes only from its own tag or
		// fixed filler; an empty condition gives a block that always runs.
		List discriminators = new ArrayList();
		DataFormat sectionFmt = section.getSectionFormat();
		ChoiceOption choiceOption = section.getChoiceOption();
		DiscriminatorOption lastElse = null;
		for (int i = 0; i < sectionFmt.getFieldCount(); i++) {
			DataField fld = sectionFmt.getField(i);
				DiscriminatorOption dis = choiceOption.getDiscriminator(fld);
				if (dis != null && !dis.hasParseConstraint())
					dis = null; // Not managed by discriminator

				if (dis == null) {
					UniversalField universalField = (UniversalField) fld;
					if (universalField.canAutoDiscriminate() || universalField.hasFieldDiscriminator()) {
						dis = new DiscriminatorOption(fld, null, null);
					}
				}
				if (dis == null)
					lastElse = new DiscriminatorOption(fld, null, null);
				else
					discriminators.add(dis);
		}
		if (lastElse != null)
			discriminators.add(lastElse);

		return discriminators;
	}

	/**
	 * Casts the parent of the root format, so these lookups work only for fields under a root
	 * whose parent is a UniversalFieldsFormat.
	 */
	public static UniversalFieldsFormat getUniversalFieldsFormat(DataField dataField) {
		return (UniversalFieldsFormat) dataField.getRootFormat().getParent();
	}

	public static UniversalFieldsFormat getUniversalFieldsFormat(DataFormat dataFormat) {
		return (UniversalFieldsFormat) dataFormat.getRootFormat().getParent();
	}

	/**
	 * Emits every element but the last as a statement, then wraps the last in `if(...) {`. The
	 * array {"int x = f();", "x > 0"} yields "int x = f();if(x > 0) {". An empty array emits " {"
	 * and returns false, so the caller knows no condition was opened.
	 */
	private static boolean wrapConditionInIf(String[] discriminatorCondition, StringBuffer method, DesignSpace ds)
		throws CGException {
		// All statements except the last one...
		if (discriminatorCondition.length > 0) {
			for (int i = 0; i < discriminatorCondition.length - 1; i++) {
				method.append(discriminatorCondition[i]); //$NON-NLS-1$
			}
			method.append("if(").append(discriminatorCondition[discriminatorCondition.length - 1]).append( //$NON-NLS-1$
			") {").append( //$NON-NLS-1$
			lineSeparator);
			return true;
		} else {
			method.append(" {").append(lineSeparator); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Returns whether a real condition was opened; generateSectionChoices uses the result to
	 * decide whether a default else branch can follow.
	 */
	static boolean generateFieldDiscriminator(DataField fld,
											  DiscriminatorOption discriminator,
											  StringBuffer method,
											  GeneratedClass generatedClass,
											  DesignSpace ds) throws CGException {
		return wrapConditionInIf(generateDiscriminatorCondition(fld, discriminator, generatedClass, ds), method, ds);
	}

	/**
	 * Uses the section's repeat discriminator; the boolean result is dropped because the caller
	 * always closes the block it opens.
	 */
	static void generateSectionDiscriminator(UniversalDataSection sec,
											 StringBuffer method,
											 GeneratedClass generatedClass,
											 DesignSpace ds) throws CGException {
		DiscriminatorOption discriminator = sec.getRepeatingOption().getDiscriminatorOption();
		wrapConditionInIf(generateDiscriminatorCondition(sec, discriminator, generatedClass, ds), method, ds);
	}

	/**
	 * Returns an array of Strings. All elements except for the last element is an expression (statement ends with
	 * semicolon) and the last one is just an expression that can be used for if statement.
	 * 
	 * @param refField
	 * @param discriminator
	 * @param generatedClass
	 * @param ds
	 * @throws CGException
	 */

	static String[] generateDiscriminatorCondition(DataField refField,
												   DiscriminatorOption discriminator,
												   GeneratedClass generatedClass,
												   DesignSpace ds) throws CGException {
		// A parse constraint is compiled as a formula against the root format. Every element but
		// the last gets the context's statement terminator, which is what wrapConditionInIf needs.
		// Formula errors become CGException.
		if (discriminator != null && discriminator.hasParseConstraint()) {
			String parseConstraint = discriminator.getParseConstraint();
			try {
				DataFormatCGContext cxt = createFormulaContext(refField, generatedClass, ds);
				String[] codeArray = cxt.generateFormulaMapping(parseConstraint);
				for (int i = 0; i < codeArray.length - 1; i++) {
					codeArray[i] += cxt.getStatementLineTerminator(codeArray[i]);
				}
				return codeArray;
			} catch (FormulaException e) {
				throw new CGException("Discriminator formula error ", e); //$NON-NLS-1$
			}
		}
		{
			String condition = "";
			if (refField instanceof UniversalDataField) {
				UniversalDataField universalDataField = (UniversalDataField) refField;
				if (universalDataField.isTagged()) {
					String tag = universalDataField.getTagOption().getTag();
					String method = "record.isNext"; //$NON-NLS-1$
					condition = method + "(" + getAsEscapedQuotedLiteral(tag) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ 
				}
			} else if (refField instanceof UniversalDataSection) {
				UniversalDataSection sec = (UniversalDataSection) refField;
				if (sec.hasFieldDiscriminator()) {
					DiscriminatorOption discriminatorOption = sec.getRepeatingOption().getDiscriminatorOption();
					return generateDiscriminatorCondition(refField, discriminatorOption, generatedClass, ds);
				}
				if (sec.isTagged()) {
					String tag = sec.getTagOption().getTag();
					condition = "record.isNext(" + getAsEscapedQuotedLiteral(tag) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// The filler's 1-based start location is turned into a 0-based peek offset. A
					// length of 0 falls back to the length of the unescaped value, so a filler
					// starting at 5 with default "HDR" tests "HDR".equals(record.peekString(4,3)).
					UniversalFillerField filler = getFixedFiller(sec);
					if (filler != null) {
						String defaultValue = filler.getDefaultValue();
						int fillerLength = filler.getLength();
						String fillerValue = EscapedStringLiteral.toJavaStringUnChecked(defaultValue);
						if (fillerLength == 0) {
							fillerLength = fillerValue.length();
						}
						int startLocation = filler.getStartLocation();
						condition = getAsEscapedQuotedLiteral(defaultValue) + ".equals(record.peekString(" + //$NON-NLS-1$
						(startLocation - 1) + "," + fillerLength + "))";
					}
				}
			}
			// No usable condition yields an empty array, which wrapConditionInIf turns into an
			// unconditional block.
			if (condition.length() == 0) 
				return new String[] {};
			else 
				return new String[] { condition };
		}
	}

	/**
	 * Returns the first filler in the section format that has a fixed value, but only if its start
	 * location is known. A first fixed filler at -1 ends the search with null, and later fillers
	 * are not considered.
	 */
	static UniversalFillerField getFixedFiller(UniversalDataSection sec) {
		DataFormat secFmt = sec.getSectionFormat();
		for (int i = 0; i < secFmt.getFieldCount(); i++) {
			DataField fld = secFmt.getField(i);
			if (fld instanceof UniversalFillerField) {
				UniversalFillerField filler = (UniversalFillerField) fld;
				if (filler.hasFixedValue()) {
					filler.getDefaultValue();
					int startLocation = filler.getStartLocation();

					if (startLocation != -1) 
						return filler;
					else
						return null;
				}
			}
		}
		return null;
	}

	/**
	 * Emits the read of one leaf field. Delimited fields are read up to their delimiter, with
	 * optional quote and release characters. Other fields get a length from a length field, a
	 * formula or a fixed size, and then a read chosen by encoding: ASCII text through the shared
	 * text path, or binary, packed-decimal or zoned-decimal reads that set the object directly.
	 * Fillers are read and discarded, and their fixed value is checked when one is set.
	 */
	private void generateFieldParsingCode(UniversalDataField fixedField,
										  String objName,
										  StringBuffer method,
										  GeneratedClass generatedClass,
										  DesignSpace ds) throws CGException {
		method.append("//").append(fixedField.getQualifiedName()).append(lineSeparator); //$NON-NLS-1$

		generateLocationCall(fixedField, generatedClass, method);
		generateOnFieldCall(objName, fixedField, method, ds);
		
		FieldTypeOption fieldTypeOption = fixedField.getActualFieldTypeOption();

		if (fieldTypeOption.isDelimited()) {
			FieldDelimiterOption fieldDelimiter = fieldTypeOption.getDelimiterOption();
			boolean excludeDelimiter = fieldDelimiter.isExcludeDelimiter();
			if (fixedField instanceof UniversalFillerField) {
				method
					.append("record.getDelimitedFiller(").append(getDelimiterAsQuotedLiteral(fieldDelimiter, fixedField, ds)) //$NON-NLS-1$ 
					.append(",").append(excludeDelimiter).append(");").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$  
			} else {
				String nextFieldGet = "record.getDelimitedField(" + //$NON-NLS-1$
				getDelimiterAsQuotedLiteral(fieldDelimiter, fixedField, ds);
				if (fieldDelimiter.hasQuoteChar() || fieldDelimiter.hasReleaseChar()) {
					nextFieldGet += ", " + fieldDelimiter.getQuoteCharAsQuotedLiteral(true) + ", " + //$NON-NLS-1$ //$NON-NLS-2$
					fieldDelimiter.getReleaseCharAsQuotedLiteral(true);
				}
				// The trailing flag is fixed at generation time: it is true only for the field
				// just before the trailing-field index, or for the last field when there is none.
				// In a four-field format without a trailing index, the field at index 3 gets true.
				DataFormat parentFmt = fixedField.getParentFormat();
				int trailingIndex = parentFmt.findTrailingFieldIndex(); 
				if (trailingIndex == -1)
					trailingIndex = parentFmt.getFieldCount();
				boolean trailingField=false;
				if(parentFmt.getFieldIndex(fixedField) == (trailingIndex - 1))
					trailingField=true;
				nextFieldGet += ", " + trailingField; // At compile time. //$NON-NLS-1$
				nextFieldGet += ", " + excludeDelimiter;
				nextFieldGet += ")"; //$NON-NLS-1$
				generateASCIIEncodingFieldSet(fixedField, nextFieldGet, method, objName, generatedClass, ds);
			}
			return;
		} 
		// The name "UNKNOWN_LENGTH" stays in the emitted code only when the field is neither
		// length-preceded nor fixed length, the case logassert reports.
		String lengthStr = "UNKNOWN_LENGTH"; //$NON-NLS-1$
		if (fieldTypeOption.isLengthPreceded()) {
			String lengthFieldName = fieldTypeOption.getLengthFieldName();
			DataField lengthField = fixedField.getRootFormat().getQualifiedField(lengthFieldName, true);
			if (lengthField != null) {
				lengthStr = ds.getFieldAccessString(FormulaCodeHelper.getFieldAccessName(lengthField.getParentFormat(),
																	 fixedField, ds), lengthField);
				// Bounds are asserted only when the length comes from a real field; a formula
				// length is used unchecked here.
				if (fieldTypeOption.hasLengthBounds()) {
					method
						.append("assertLength(").append("record").append(", ").append(lengthStr) //$NON-NLS-1$ //$NON-NLS-2$
						.append(",").append(fieldTypeOption.getMinLength()).append(",") //$NON-NLS-1$ //$NON-NLS-2$
						.append(fieldTypeOption.getMaxLength()).append(");") //$NON-NLS-1$ //$NON-NLS-2$
					.append( //$NON-NLS-1$
					lineSeparator);
				}
			} else {
				FormulaCodeHelper codeHelper = new FormulaCodeHelper(fixedField, generatedClass, ds);
				lengthStr = codeHelper.appendCodeToMethod(lengthFieldName, method);
			}
			if(fixedField.isTagged()){
				}
			}		
		else if (fieldTypeOption.isFixedLength()) {
			int length = fieldTypeOption.getLength();
			lengthStr = Integer.toString(length);
		} else {
			logassert(false, "Unexpected length option for field " + fixedField.getQualifiedName()); //$NON-NLS-1$
		}
		if (fixedField instanceof UniversalFillerField) {
			UniversalFillerField universalFillerField = (UniversalFillerField) fixedField;
			boolean tagChecked = consumeTag(fixedField, method, ds);
			// A fixed filler value wraps the read as checkFillerValue(record,
			// record.getFixedFiller(n), "value"), so the content is compared at run time instead
			// of being skipped blindly.
			if (universalFillerField.hasFixedValue()) {
				method.append("checkFillerValue(record, ");
			}
			method.append("record.getFixedFiller(" + lengthStr + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			if (universalFillerField.hasFixedValue()) {
				method.append(", ").append(getAsEscapedQuotedLiteral(universalFillerField.getDefaultValue())).append(")");
			}
			method.append(";").append(lineSeparator);
			if (tagChecked) {
				method.append("}").append(lineSeparator);
			}
			return;
		}
		EncodingType encoding = fixedField.getEncoding();
		if (encoding.equals(EncodingOption.ASCII_ENCODING)) {
			String nextFieldGet = "record.getFixedString(" + lengthStr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			generateASCIIEncodingFieldSet(fixedField, nextFieldGet, method, objName, generatedClass, ds);
		} else if (encoding.equals(EncodingOption.BINARY_ENCODING)) {
			EncodingOption actualEncodingOption = fixedField.getActualEncodingOption();
			String nextFieldGet = "record.getBinary"; //$NON-NLS-1$
			// The runtime method name is built from the field type. A 4-byte signed big-endian int
			// becomes record.getBinaryInt(4,true,true). Float and double take only the byte order,
			// and boolean takes no arguments.
			if (actualEncodingOption instanceof BinaryNumberEncodingOption) {
				BinaryNumberEncodingOption binaryNumberEncodingOption = (BinaryNumberEncodingOption) actualEncodingOption;
				boolean bigEndian = binaryNumberEncodingOption.getEndian() == BinaryNumberEncodingOption.BIG_ENDIAN;
				boolean signed = binaryNumberEncodingOption.isSigned();
				if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
					nextFieldGet += "Int(" + lengthStr + "," + signed + "," + bigEndian + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
					nextFieldGet += "Long(" + lengthStr + "," + signed + "," + bigEndian + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
					nextFieldGet += "Float(" + bigEndian + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
					nextFieldGet += "Double(" + bigEndian + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
					nextFieldGet += "Boolean()"; //$NON-NLS-1$ 
				} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
					nextFieldGet += "BigInteger(" + lengthStr + "," + signed + "," + bigEndian + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					logassert(false, "Unexpected binary encoding for non-numeral type"); //$NON-NLS-1$
				}
			} else if (actualEncodingOption instanceof BinaryRawEncodingOption
					   && fixedField.getType().equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
				nextFieldGet += "Binary(" + lengthStr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			method.append(ds.getFieldSetString(objName, fixedField, nextFieldGet)).append(";").append( //$NON-NLS-1$
			lineSeparator);
		} else if (encoding.equals(EncodingOption.PACKED_DECIMAL_ENCODING)) {
			// Packed and zoned reads are stored in a typed local named object + field + "Value",
			// and the field is set only when that local is non-null. A signed int with 5 integral
			// digits emits `Integer <name> = record.getPackedDecimalInt(5,false, true);`.
			// Fractional types also pass the decimal digit count.
			PackedDecimalEncodingOption packedEncodingOption = (PackedDecimalEncodingOption) fixedField
				.getActualEncodingOption();
			int integralDigits = packedEncodingOption.getIntegralDigits();
			int decimalDigits = packedEncodingOption.getDecimalDigits();
			String nextFieldGet = null;
			String fieldName = objName + ds.getLanguageFieldName(fixedField) + "Value"; //$NON-NLS-1$
			if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
				nextFieldGet = "Integer " + fieldName + " = " + "record.getPackedDecimalInt(" + integralDigits + "," //$NON-NLS-1$
							   + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
				nextFieldGet = "Long " + fieldName + " = " + "record.getPackedDecimalLong(" + integralDigits + "," //$NON-NLS-1$
							   + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
				nextFieldGet = "Float " + fieldName + " = " + "record.getPackedDecimalFloat(" + integralDigits + "," //$NON-NLS-1$
							   + decimalDigits + "," + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
				nextFieldGet = "Double " + fieldName + " = " + "record.getPackedDecimalDouble(" + integralDigits + "," //$NON-NLS-1$
							   + decimalDigits + "," + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
				nextFieldGet = "java.math.BigInteger " + fieldName + " = " + "record.getPackedDecimalBigInteger(" //$NON-NLS-1$
							   + integralDigits + "," + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
				nextFieldGet = "java.math.BigDecimal " + fieldName + " = " + "record.getPackedDecimalBigDecimal(" //$NON-NLS-1$
							   + integralDigits + "," + decimalDigits + "," + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
				nextFieldGet = "com.ixnodor.transform.lang.ScaledDecimal " + fieldName + " = " //$NON-NLS-1$ //$NON-NLS-2$
							   + "record.getPackedDecimalScaledDecimal(" + integralDigits + "," + decimalDigits + "," //$NON-NLS-1$
							   + packedEncodingOption.isUnsigned() + ", true);"; //$NON-NLS-1$
			} else {
				logassert(false, "Unexpected packed decimal encoding for non-numeral type"); //$NON-NLS-1$
			}
			method.append(nextFieldGet).append(lineSeparator);
			method.append("if( " + fieldName + " != null)").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			method
				.append(ds.getFieldSetString(objName, fixedField, fieldName)).append( //$NON-NLS-1$
				";").append( //$NON-NLS-1$
				lineSeparator);
		} else if (encoding.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) {
			ZonedDecimalEncodingOption zonedDecimalEncodingOption = (ZonedDecimalEncodingOption) fixedField
				.getActualEncodingOption();
			int integralDigits = zonedDecimalEncodingOption.getIntegralDigits();
			int decimalDigits = zonedDecimalEncodingOption.getDecimalDigits();
			ZonedDecimalCharset zonedDecimalCharset = zonedDecimalEncodingOption.getZonedDecimalCharset();
			// Zoned reads also name a runtime charset constant formed from
			// "UniversalInputRecord.ZONED_" and the charset's name.
			String charset = "UniversalInputRecord.ZONED_" + zonedDecimalCharset.getName();
			String nextFieldGet = null;
			String fieldName = objName + ds.getLanguageFieldName(fixedField) + "Value"; //$NON-NLS-1$
			if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
				nextFieldGet = "Integer " + fieldName + " = " + "record.getZonedDecimalInt(" + integralDigits + "," //$NON-NLS-1$
							   + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$//$NON-NLS-1$ //$NON-NLS-2$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
				nextFieldGet = "Long " + fieldName + " = " + "record.getZonedDecimalLong(" + integralDigits + "," //$NON-NLS-1$
							   + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$//$NON-NLS-1$ //$NON-NLS-2$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
				nextFieldGet = "Float " + fieldName + " = " + "record.getZonedDecimalFloat(" + integralDigits + "," //$NON-NLS-1$
							   + decimalDigits + "," + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
				nextFieldGet = "Double " + fieldName + " = " + "record.getZonedDecimalDouble(" + integralDigits + "," //$NON-NLS-1$
							   + decimalDigits + "," + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
				nextFieldGet = "java.math.BigInteger " + fieldName + " = " + "record.getZonedDecimalBigInteger(" //$NON-NLS-1$
							   + integralDigits + "," + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
				nextFieldGet = "java.math.BigDecimal " + fieldName + " = " + "record.getZonedDecimalBigDecimal(" //$NON-NLS-1$
							   + integralDigits + "," + decimalDigits + "," + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$
			} else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
				nextFieldGet = "com.ixnodor.transform.lang.ScaledDecimal " + fieldName + " = " //$NON-NLS-1$ //$NON-NLS-2$
							   + "record.getZonedDecimalScaledDecimal(" + integralDigits + "," + decimalDigits + "," //$NON-NLS-1$
							   + zonedDecimalEncodingOption.isUnsigned() + ", " + charset + ", true);"; //$NON-NLS-1$
			} else {
				logassert(false, "Unexpected Zoned decimal encoding for non-numeral type"); //$NON-NLS-1$
			}
			method.append(nextFieldGet).append(lineSeparator);
			method.append("if( " + fieldName + " != null)").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
			method
				.append(ds.getFieldSetString(objName, fixedField, fieldName)).append( //$NON-NLS-1$
				";").append( //$NON-NLS-1$
				lineSeparator);
		}
	}

	/**
	 * Emits record.onReadField with the object and the index the design space assigns to the
	 * field, before the field's data is read.
	 */
	private void generateOnFieldCall(String objName, DataField fixedField, StringBuffer method, DesignSpace ds)
		throws CGException {
		int fieldIndex = ds.getFieldIndex(fixedField);
		method
			.append("record.onReadField(").append(objName).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
			.append(fieldIndex).append(");").append( //$NON-NLS-1$
		lineSeparator);
	}

	private int getFieldIndex(DataField fixedField) {
		return fixedField.getParentFormat().getFieldIndex(fixedField);
	}

	/**
	 * Reads ASCII text into tempStr and then processes it in order: an optional tag guard, the tag
	 * skip, a length assertion, trimming and terminator cut, and a parse into the field. The null
	 * handling depends on whether the field is tagged or nullable. If the tag guard was opened, it
	 * is closed here, and a field with a default gets an else branch that sets it when the tag is
	 * absent.
	 */
	private void generateASCIIEncodingFieldSet(UniversalDataField fixedField,
											   String nextFieldGet,
											   StringBuffer method,
											   String objName,
											   GeneratedClass generatedClass,
											   DesignSpace ds) throws CGException {
		ASCIIEncodingOption asciiEncodingOption = (ASCIIEncodingOption) fixedField.getActualEncodingOption();

		boolean tagChecked = consumeTag(fixedField, method, ds);
		String tempStr = "tempStr"; //$NON-NLS-1$
		method.append(tempStr + " = ").append(nextFieldGet).append(";").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		//apply length criteria, if fixed length no need, if variable length range need
		//for numeric field range is number of digits , for boolean none, for string or binary content length i.e. characters or bytes.
		FieldTypeOption fieldTypeOption = fixedField.getFieldTypeOption();
		assertLengthCode("record", fieldTypeOption, tempStr, method);
		applyTrim(asciiEncodingOption, tempStr, method);
		FieldValueOption valueOption = fixedField.getFieldValueOption();
		// True when no parsed-value formula is set. The formula branch
		// below runs only when one exists.
		boolean noParsedValue = StringUtils.isEmpty(valueOption.getParsedValue());
		String fieldSetString;

		// A parsed-value formula sees the raw text as $text bound to tempStr. If it returns a
		// string, the result is written back to tempStr and parsed normally for the field type.
		// Any other return type is assigned directly, and the same direct assignment is used when
		// the return type cannot be mapped.
		if (!noParsedValue) {
			FormulaCodeHelper codeHelper = new FormulaCodeHelper(fixedField, generatedClass, ds);
			codeHelper.addTemporaryVariable("$text", FormulaTypeConstants.STRING_TYPE, tempStr); //$NON-NLS-1$
			String parserStr = codeHelper.appendCodeToMethod(valueOption.getParsedValue(), method);
			try {
				Object retFormulaType = codeHelper.getReturnType();
				DesignerType type = DataTypeConstants.toDesignerType(retFormulaType);
				if (type == DataTypeConstants.DESIGNER_STRING_TYPE) {
					method.append(tempStr + " = ").append(parserStr).append(";").append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					lineSeparator);
					fieldSetString = generateASCIIEncodingGenerateFieldSetString(objName, fixedField, tempStr, ds);
				} else {
					fieldSetString = ds.getFieldSetString(objName, fixedField, parserStr) + ";" + lineSeparator; //$NON-NLS-1$
				}
			} catch (DataTypeException e) {
				e.printStackTrace();
				fieldSetString = ds.getFieldSetString(objName, fixedField, parserStr) + ";" + lineSeparator; //$NON-NLS-1$
			}
		} else {
			fieldSetString = generateASCIIEncodingGenerateFieldSetString(objName, fixedField, tempStr, ds);
		}
		fixedField.getType();

		LanguageType type1 = ds.getLanguageType(fixedField);
		// A tagged field sets the value unconditionally. A non-nullable field guards the set with
		// ensureNotNull. A nullable field guards it with isNullOrBlank for float, double,
		// big-decimal and scaled-decimal fields and with isNullOrEmpty otherwise, and gets the
		// default in the else branch when it has one.
		if (fixedField.isTagged()) {
			method.append(fieldSetString);//tag present, hence not null expected
		} else if (!fixedField.isNullable()) {
			method
				.append("if(ensureNotNull(record, tempStr, ").append(objName) //$NON-NLS-1$
				.append(", record.getCurrentFieldIndex(), cxt)) {").append(lineSeparator); //$NON-NLS-1$
			method.append(fieldSetString);
			method.append("}").append(lineSeparator); //$NON-NLS-1$
		} 
		else {
			boolean emptyIsNull = shouldIgnoreEmptyValue(fixedField);
			if (emptyIsNull) {
				method.append("if(!isNullOrBlank(tempStr)) { ").append(lineSeparator);
			} else {
				method.append("if(!isNullOrEmpty(tempStr)) { ").append(lineSeparator);
			}
			method.append(fieldSetString);
			method.append("}").append(lineSeparator); //$NON-NLS-1$
			if (fixedField.hasDefaultValue()) {
				method.append("else ").append(lineSeparator); //$NON-NLS-1$
				method.append(generateSetDefaultValue(fixedField, objName, type1, ds));
			}

		}

		if (tagChecked) {
			method.append("}").append(lineSeparator);
			if (fixedField.hasDefaultValue()) {
				method.append("else {").append(lineSeparator); //$NON-NLS-1$
				method.append(generateSetDefaultValue(fixedField, objName, type1, ds));
				method.append("}").append(lineSeparator); //$NON-NLS-1$
			}
		}
	}

	/**
	 * For non-string types the parse call is rewritten into a boolean test, and the field is then
	 * set from getLast<Type>Value(). "UniversalFieldParser.parseX(tempStr,S)" becomes
	 * "parseX(record, tempStr,S)". When no dot precedes the parenthesis, lastIndexOf returns -1
	 * and the whole text before "(" is kept. String fields are set from tempStr directly.
	 */
	private String generateASCIIEncodingGenerateFieldSetString(String objName,
															   UniversalDataField fixedField,
															   String tempStr,
															   DesignSpace ds) throws CGException {
		String parserStr = generateParserString(fixedField, tempStr, ds);
		DesignerType fldType = fixedField.getType();
		String fieldSetString;
		if (fldType != DataTypeConstants.DESIGNER_STRING_TYPE) {
			String valueGetter = "getLast" + fldType + "Value()"; //$NON-NLS-1$ //$NON-NLS-2$
			// The class (qualified or not) before the method name is dropped; a pattern may hold dots.
			int open = parserStr.indexOf('(');
			parserStr = parserStr.substring(parserStr.lastIndexOf('.', open) + 1, open) + "(record, " + parserStr.substring(open + 1); //$NON-NLS-1$
			fieldSetString = "if(" + parserStr + ")" + lineSeparator; //$NON-NLS-1$ //$NON-NLS-2$
			fieldSetString += ds.getFieldSetString(objName, fixedField, valueGetter) + ";" + lineSeparator; //$NON-NLS-1$
		} else {
			fieldSetString = ds.getFieldSetString(objName, fixedField, tempStr) + ";" + lineSeparator; //$NON-NLS-1$
		}
		return fieldSetString;
	}

	/**
	 * Trimming happens before the terminator cut. Left-only and right-only trims pass their flags,
	 * while trimming both ends uses the one-argument trimSpaces call.
	 */
	private void applyTrim(ASCIIEncodingOption asciiEncodingOption, String tempStr, StringBuffer method) {
		TrimOption trimOption = asciiEncodingOption.getTrimOption();
		if (trimOption != ASCIIEncodingOption.DO_NOT_TRIM) {
			String nextFieldGet;
			if (trimOption == ASCIIEncodingOption.TRIM_BOTH_ENDS)
				nextFieldGet = "UniversalInputRecord.trimSpaces(" + tempStr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			else {
				boolean leftTrim = trimOption == ASCIIEncodingOption.TRIM_LEFT;
				boolean rightTrim = trimOption == ASCIIEncodingOption.TRIM_RIGHT;
				nextFieldGet = "UniversalInputRecord.trimSpaces(" + tempStr + "," + leftTrim + "," + rightTrim + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			method.append("tempStr = ").append(nextFieldGet).append(";").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String terminator = getTerminatorString(asciiEncodingOption);
		if (terminator != null) {
			String nextFieldGet = "UniversalInputRecord.terminateRight(" + tempStr + "," + terminator + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			method.append("tempStr = ").append(nextFieldGet).append(";").append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Only variable-length fields with bounds get a check, and a negative minimum is clamped to 0,
	 * so bounds -1..10 emit assertLength(rec, value, 0, 10).
	 */
	public static void assertLengthCode(String recordName, FieldTypeOption fieldTypeOption, String value, StringBuffer method) {
		if (!fieldTypeOption.isFixedLength() && fieldTypeOption.hasLengthBounds()) {
			int minLength = fieldTypeOption.getMinLength();
			if(minLength<0)
				minLength=0;
			int maxLength = fieldTypeOption.getMaxLength();
			method
				.append("assertLength(").append(recordName).append(", ").append(value).append(", ").append(minLength) //$NON-NLS-1$ //$NON-NLS-2$
				.append(", ").append(maxLength).append(");").append(lineSeparator);
		}
	}

	/**
	 * Returns true only for float, double, big-decimal and scaled-decimal fields; for these a
	 * blank text is treated as absent rather than parsed.
	 */
	private boolean shouldIgnoreEmptyValue(UniversalDataField fixedField) {
		DesignerType fldType = fixedField.getType();
		if (!(fldType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
			  || fldType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)
			  || fldType.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) || fldType
																					 .equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE))) {
			return false;
		}
		ASCIIEncodingOption option = (ASCIIEncodingOption) fixedField.getActualEncodingOption();
		ASCIIEncodingDecimalOption option1 = (ASCIIEncodingDecimalOption) option;
		return true;
	}

	/**
	 * For an optional tagged field in a record sequence, opens `if(record.isNext(tag)){` and
	 * returns true, and the caller must close that block. Every tagged field then has its tag
	 * skipped, using the separator form when a separator is configured.
	 */
	private boolean consumeTag(UniversalDataField fixedField, StringBuffer method, DesignSpace ds) {
		boolean tagChecked = fixedField.isTagged() && fixedField.isOptional()
							 && UniversalDataSection.isParentRecordSequence(fixedField);
		if (tagChecked) {
			method
				.append("if(record.isNext(").append(getAsEscapedQuotedLiteral(fixedField.getTagOption().getTag())).append( //$NON-NLS-1$
				"){").append( //$NON-NLS-1$
				lineSeparator);
		}
		if (fixedField.isTagged()) {
			TagOption tagOption = fixedField.getTagOption();
			String tag = tagOption.getTag();
			if (tagOption.hasSeparator()) {
				String separator = tagOption.getSeparator();
				String separatorLiteral = getDelimiterAsQuotedLiteral(separator, fixedField, ds);

				method.append("record.skipFieldTag(").append(getAsEscapedQuotedLiteral(tag)).append(",")
				.append(separatorLiteral).append(");").append(lineSeparator); //$NON-NLS-1$
			} else {
				method.append("record.skipFieldTag(").append(getAsEscapedQuotedLiteral(tag)).append( //$NON-NLS-1$
				");").append( //$NON-NLS-1$
				lineSeparator);
			}
		}
		return tagChecked;
	}

	/**
	 * Parses the default text for the field's language type and format, and returns a single set
	 * statement that callers splice into else branches.
	 */
	private String generateSetDefaultValue(UniversalDataField fixedField,
										   String objName,
										   LanguageType type,
										   DesignSpace ds) throws CGException {
		String defValue = fixedField.getDefaultValue();
		StringBuffer toAdd = new StringBuffer();
		toAdd
			.append(ds.getFieldSetString(objName, fixedField, ds.getParsedString(defValue, type, fixedField.getFormat()))) //$NON-NLS-1$ //$NON-NLS-2$
		.append( //$NON-NLS-1$
		";").append(lineSeparator); //$NON-NLS-1$
		return toAdd.toString();
	}

	/**
	 * Builds a formula context that resolves field names against the field's root format. It maps
	 * $record to the generated `record` field and $entity to `this`, and makes refField the
	 * default field for unqualified references. Debug info is turned off for the generated code.
	 */
	public static DataFormatCGContext createFormulaContext(DataField refField, GeneratedClass generatedClass, DesignSpace ds) {
		DataFormat[] inputFormats = new DataFormat[] { (refField.getRootFormat()) };
		DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new FormulaCodeHelper.UniversalDataFieldAccessResolver(refField, inputFormats, ds);
		DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
		cxt.setIgnoreDebugInfo(true);

		cxt.addTemporaryVariable("$record", Object.class, "record"); //$NON-NLS-1$ //$NON-NLS-2$
		cxt.addTemporaryVariable("$entity", Object.class, "this"); //$NON-NLS-1$ //$NON-NLS-2$
		cxt.setDefaultField(refField);

		return cxt;
	}

	/**
	 * Resolves the object variable from the field's own parent format, so the set targets the
	 * object that owns the field even when called for an all-group's members.
	 */
	static StringBuffer setToDestinationField(UniversalDataField universalDataField, String parsedValueCode, DesignSpace ds)
		throws CGException {

		StringBuffer mappedCode = new StringBuffer();

		String objName = ds.getDataFormatObjectName(universalDataField.getParentFormat());
		mappedCode
			.append(ds.getFieldSetString(objName, universalDataField, parsedValueCode)).append(";").append( //$NON-NLS-1$
		lineSeparator);

		return mappedCode;
	}

	/**
	 * Returns a Java char expression. "NULL Character" becomes (char)0, and any other terminator
	 * is escaped and wrapped in single quotes, so ";" gives ';'. It returns null when no
	 * terminator is configured, and applyTrim then emits no cut.
	 */
	static String getTerminatorString(ASCIIEncodingOption asciiEncodingOption) {
		if (asciiEncodingOption.isTerminated()) {
			String terminator = asciiEncodingOption.getFieldTerminator();
			if (terminator.equals("NULL Character")) { //$NON-NLS-1$
				terminator = "(char)0"; //$NON-NLS-1$
			} else {
				terminator = "'" + EscapedStringLiteral.toStringLiteral(terminator, true) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return terminator;
		}
		return null;
	}

	/**
	 * Chooses the parse call by type. Decimal types pass digit limits when a format is set, plus
	 * the decimal point and sign constants. Integral types pass the sign, and booleans pass their
	 * true and false literals. Binary fields in hex or base64 use the Parsing helpers, and all
	 * other types defer to the design space's own parser string.
	 */
	static String generateParserString(UniversalDataField fld, String toParseStr, DesignSpace ds) {
		DesignerType fldType = fld.getType();
		LanguageType type = ds.getLanguageType(fld);
		String parserStr;
		ASCIIEncodingOption option = (ASCIIEncodingOption) fld.getActualEncodingOption();
		if (DataTypeConstants.isDecimalType(fldType)) {
			ASCIIEncodingDecimalOption dOption = (ASCIIEncodingDecimalOption) option;
			if (dOption.hasFormat()) {
			dOption.getDecimalPointOption();
				DecimalPointOption option1 = ASCIIEncodingDecimalOption.NO_DECIMAL_POINT;
			ASCIIEncodingDecimalOption.FormatInfo decimalFormatInfo = dOption.getDecimalFormatInfo();

				parserStr = PARSER_CLASS + ".parse" + fldType + "(" + toParseStr + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
							+ decimalFormatInfo.getMinNumberDigits() + ","  + decimalFormatInfo.getMaxNumberDigits() + "," //$NON-NLS-1$ //$NON-NLS-2$
							+ decimalFormatInfo.getMinDecimalDigits() + "," + decimalFormatInfo.getMaxDecimalDigits() + "," //$NON-NLS-1$ //$NON-NLS-2$
							+ getDecimalPointCharString(dOption) + "," + getSignString(dOption) + ")";
			} else {
				parserStr = PARSER_CLASS + ".parse" + fldType + "(" + toParseStr + "," //$NON-NLS-1$ //$NON-NLS-2$
										+ getDecimalPointCharString(dOption) + "," + getSignString(dOption) + ")";  
			}
			
		} else if (DataTypeConstants.isIntegralType(fldType)) {
			ASCIIEncodingNumericOption dOption = (ASCIIEncodingNumericOption) option;
			parserStr = PARSER_CLASS + ".parse" + fldType + "(" + toParseStr + "," + getSignString(dOption) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (fld.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
			ASCIIEncodingBooleanOption bOption = (ASCIIEncodingBooleanOption) option;
			parserStr = PARSER_CLASS + ".parseBoolean(" + toParseStr + "," //$NON-NLS-1$ //$NON-NLS-2$
						+ getQuotedStringLiteral(bOption.getTrueValue(), true) + ","  //$NON-NLS-1$ 
						+ getQuotedStringLiteral(bOption.getFalseValue(), true) + ")";  //$NON-NLS-1$
		} else if(fld.getType().equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
			ASCIIEncodingBinaryOption binaryOption = (ASCIIEncodingBinaryOption)option;
			if (binaryOption.isHexFormat()){ 
				parserStr = "Parsing.hexStringToBinary("+ toParseStr+")"; //$NON-NLS-1$
			} else if (binaryOption.isBase64Format()){
				parserStr = "Parsing.base64StringToBinary("+ toParseStr+")"; //$NON-NLS-1$
			} else {
				parserStr = ds.generateParserString(toParseStr , type, fld.getFormat()); 
			} 
		} else  {
			parserStr = ds.generateParserString(toParseStr, type, fld.getFormat());
		}
		return parserStr;
	}

	/**
	 * Maps the decimal-point option to the runtime constant of the same name; any other option
	 * fails at generation time with IllegalArgumentException.
	 */
	static String getDecimalPointCharString(ASCIIEncodingDecimalOption dOption) {
		DecimalPointOption decimalPointOption = dOption.getDecimalPointOption();
		if (decimalPointOption == ASCIIEncodingDecimalOption.DOT_DECIMAL_POINT) {
			return "UniversalInputRecord.DOT_DECIMAL_POINT"; //$NON-NLS-1$
		} else if (decimalPointOption == ASCIIEncodingDecimalOption.COMMA_DECIMAL_POINT) {
			return "UniversalInputRecord.COMMA_DECIMAL_POINT"; //$NON-NLS-1$
		} else if (decimalPointOption == ASCIIEncodingDecimalOption.NO_DECIMAL_POINT) {
			return "UniversalInputRecord.NO_DECIMAL_POINT"; //$NON-NLS-1$
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Maps sign options to formatter constants; UNSIGNED becomes SIGN_NEVER, and an unknown option
	 * throws at generation time.
	 */
	static String getSignString(ASCIIEncodingNumericOption dOption) {
		Sign sign = dOption.getSign();
		if (sign == Sign.OPTIONAL)
			return "UniversalFieldFormatter.SIGN_OPTIONAL"; //$NON-NLS-1$
		else if (sign == Sign.MANDATORY)
			return "UniversalFieldFormatter.SIGN_MANDATORY"; //$NON-NLS-1$
		else if (sign == Sign.SEPARATE_LEADING)
			return "UniversalFieldFormatter.SIGN_SEPARATE_LEADING"; //$NON-NLS-1$
		else if (sign == Sign.SEPARATE_TRAILING)
			return "UniversalFieldFormatter.SIGN_SEPARATE_TRAILING"; //$NON-NLS-1$
		else if (sign == Sign.UNSIGNED)
			return "UniversalFieldFormatter.SIGN_NEVER"; //$NON-NLS-1$
		else
			throw new IllegalArgumentException();
	}

	/**
	 * QUOTE_DEFAULT maps to the same runtime constant as QUOTE_DELIMITER; any other unlisted
	 * option throws IllegalArgumentException.
	 */
	static String getQuoteOptionString(QuoteOption quoteOption) {
		if (quoteOption == QuoteOption.QUOTE_ALWAYS)
			return "UniversalFieldFormatter.QUOTE_ALWAYS"; //$NON-NLS-1$
		else if (quoteOption == QuoteOption.QUOTE_DELIMITER)
			return "UniversalFieldFormatter.QUOTE_DELIMITER"; //$NON-NLS-1$
		else if (quoteOption == QuoteOption.QUOTE_DEFAULT)
			return "UniversalFieldFormatter.QUOTE_DELIMITER"; //$NON-NLS-1$
		else if (quoteOption == QuoteOption.QUOTE_SPECIAL_CHARACTERS)
			return "UniversalFieldFormatter.QUOTE_SPECIAL_CHARACTERS"; //$NON-NLS-1$
		else
			throw new IllegalArgumentException();
	}

}
