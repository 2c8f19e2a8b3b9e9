/*
 * Generates the Java source of a SWIFT input parser class for one fields format and registers it
 * for packaging. generateCode picks the file path and class name, then generateCode0 writes the
 * class shell (constructors, parser factory, header and trailer factories) and a parseTextBlock
 * method whose body comes from the user-message or system-message generator. Those generators walk
 * the format tree recursively: each field, sequence or copy-of-fields element returns a call line
 * for its parent's body and appends its own method to a shared otherMethods buffer, printed after
 * parseTextBlock. Per-option parsing text comes from generateOptionCode and generateTokenize,
 * which turn format specs into tokenizer calls with the nested Conditional and ValueCode helpers.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormatImpl;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.IOUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Uses inherited helpers such as createPrintWriter, addImportNamespace, getQuotedString, logassert
 * and log alongside its own generators.
 */
public class SwiftInputParserCG extends ParserCG {

	/**
	 * Key under which generateCode records the generated class name in the design space.
	 */
	public static final String INPUT_PARSER_STRING = "InputParser";
	
	/**
	 * Line separator appended after each generated statement; ValueCode also uses it to join its
	 * lines.
	 */
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
		
	/**
	 * Source of the fields format for generateCode(String); nothing in this class assigns it, so
	 * it has to be set before that method runs.
	 */
	SwiftMessageFormatImpl swiftMessageFormat;
	
    /**
     * Passed as the version argument with every runtime namespace import that generateCode0 adds.
     */
    private static final String SWIFT_VERSION = "5.1.2";
	
	/**
	 * Design-space entry point; the element must be a SwiftFieldsFormat or the cast fails. The
	 * class name is the external message base name plus SwiftInputParser, e.g. base name Pay gives
	 * PaySwiftInputParser.java under the rule's package directory. After writing, the file is
	 * recorded as generated and a jar packaging command for its .class file is added under the
	 * rule name. Returns true whenever it completes; failures surface as exceptions.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)elm;
        String ruleName = ds.getProperty("RULENAME");
        
        String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		String className = prefix + "SwiftInputParser";
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        ds.setClassName(INPUT_PARSER_STRING, className);
		generateCode0(fileName, className, packageName, fieldsFormat, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
		return true;
	}
	
	/**
	 * Standalone entry point: writes className.java relative to the current directory, with an
	 * empty package, from the fields format of swiftMessageFormat and with no design space.
	 */
	public void generateCode(String className) throws IOException, CGException {
		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)swiftMessageFormat.getFieldsFormat();
		generateCode0(className + ".java", className, "", fieldsFormat, null);
	}
	
	/**
	 * Writes the whole parser source to fileName. User messages extend the user-message runtime
	 * base class and get their body from generateCode; every other message type extends the
	 * system-message base class and uses generateSystemMessageCode. The header/trailer type
	 * chooses both an extra runtime namespace import and the parser that the generated
	 * createSwiftMessageParser returns.
	 */
	public void generateCode0(String fileName, String className, String packageName, SwiftFieldsFormat fieldsFormat, DesignSpace ds) throws IOException, CGException {
		SwiftFieldsFormat swiftFieldsFormat = fieldsFormat;
		
		SwiftMessageType swiftMessageType = swiftFieldsFormat.getSwiftMessageType();
		boolean userMessage = 	 swiftMessageType == SwiftMessageType.User;
		String baseClass = userMessage ? "com.ixnodor.transform.runtime.swift.UserMessageSwiftInputParser" : "com.ixnodor.transform.runtime.swift.SystemMessageSwiftInputParser";
		swiftFieldsFormat.isInputHeader();
		SwiftHeaderTrailerType headerTrailerType = swiftFieldsFormat.getHeaderAndTrailerType();
		
		StringBuffer otherMethods = new StringBuffer();
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		pw.println("import com.ixnodor.transform.runtime.swift.*;");
		addImportNamespace(null, "com.ixnodor.transform.runtime.swift", SWIFT_VERSION, ds);
		// Only the SECOM, custom and no-header types add a namespace; any other header type relies
		// on the base runtime namespace alone.
		if( headerTrailerType == SwiftHeaderTrailerType.SECOM_HEADER) {
			addImportNamespace(null,  "com.ixnodor.transform.runtime.swift.secom", SWIFT_VERSION, ds);
		}
		else if(headerTrailerType == SwiftHeaderTrailerType.CUSTOM_HEADER) {
			addImportNamespace(null,  "com.ixnodor.transform.runtime.swift.ficc", SWIFT_VERSION, ds);
		}
		else if(headerTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
			addImportNamespace(null,  "com.ixnodor.transform.runtime.swift.noheader", SWIFT_VERSION, ds);
		}
		pw.println("import com.ixnodor.transform.runtime.*;");
		pw.println("import java.util.*;");
		pw.println("import java.io.*;");
		pw.println("public class " + className + " extends " + baseClass + " {");
		
		// The generated no-argument constructor delegates with null to the service-element
		// constructor, which passes it to the superclass and then applies the format's settings.
		StringBuffer cons = new StringBuffer();
		cons.append("public " + className + "() {").append(lineSeparator);
		cons.append("this(null);").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		
		
		
		cons.append("public " + className + "(AbstractServiceElement serviceElement) {").append(lineSeparator);
		cons.append("super(serviceElement);").append(lineSeparator);
		// A maximum length of zero or less counts as unset and emits no setMaxLength call.
		if(swiftFieldsFormat.getMaxLength() > 0) {
			cons.append("setMaxLength(").append(swiftFieldsFormat.getMaxLength()).append(");").append(lineSeparator);
		}
		// Message type and version calls are emitted only when SwiftOutputWriterCG returns a value
		// for them; each is written as a quoted Java literal.
		String name = SwiftOutputWriterCG.getMTType(fieldsFormat);
		if(name != null)
			cons.append("setMessageType(").append(getQuotedString(name, true)).append(");").append(lineSeparator);

		String version = SwiftOutputWriterCG.getMTVersion(fieldsFormat);
		if(version != null)
			cons.append("setVersion(").append(getQuotedString(version, true)).append(");").append(lineSeparator);
			
		cons.append("}").append(lineSeparator);
		pw.println(cons);
		generateCreateObjectMethod(fieldsFormat, pw, ds);
		// These expressions rebuild the design-time enum values at runtime by name through
		// valueOf.
		String rtMsgType = "SwiftMessageType.valueOf("  + getQuotedString(swiftMessageType.getName(), true) + ")";
		String rtHeaderType = "SwiftHeaderTrailerType.valueOf("  + getQuotedString(headerTrailerType.getName(), true) + ")";
		// The generated factory returns the FICC, no-header or SECOM parser for those header types
		// and otherwise a generic SwiftParser built from both the header and message types; of the
		// three specific parsers only the no-header one also receives the message type.
		pw.println("public SwiftMessageParser createSwiftMessageParser() {");
		if( headerTrailerType == SwiftHeaderTrailerType.CUSTOM_HEADER) {
			pw.println("return new com.ixnodor.transform.runtime.swift.ficc.FICCSwiftParser();");
		}
		else if( headerTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
			pw.println("return new com.ixnodor.transform.runtime.swift.noheader.NoHeaderTrailerSwiftParser(" + rtMsgType +");");
		}
		else if( headerTrailerType == SwiftHeaderTrailerType.SECOM_HEADER) {
			pw.println("return new com.ixnodor.transform.runtime.swift.secom.SECOMSwiftParser();");
		}
		else {
			pw.println("SwiftParser parser = new SwiftParser(" + rtHeaderType + "," + rtMsgType + ");");
			pw.println("return parser;");
		}
		pw.println("}");
		
		// The generated cmtmain parses args[0] with a fresh instance of this class and prints the
		// result as XML.
		pw.println("public static void cmtmain(String[] args) throws Exception {");
		pw.println("SwiftInputParser parser = new " + className + "(null);");
		pw.println("DataObjectBase o = (DataObjectBase)parser.parse(args[0], null);");
		pw.println("System.out.println(o.toXMLString());");
		pw.println("}");
		// Header and trailer objects come from the design space's construction expressions for the
		// header and trailer formats.
		pw.println("public DataObject createHeaderObject()  {");
		pw.println("return " + ds.getDataObjectNew(fieldsFormat.getHeaderFormat()) + ";");
		pw.println("}");
		pw.println("public DataObject createTrailerObject() {");
		pw.println("return " + ds.getDataObjectNew(fieldsFormat.getTrailerFormat()) + ";");
		pw.println("}");
		// Generated parseTextBlock: the root data object is created, then the field and sequence
		// calls run inside a try that ends with checkAndReportFieldEndProblems, and the root
		// object is returned.
		pw.println("public DataObject parseTextBlock() throws TransformException {");
		DataFormat dataFormat = fieldsFormat.getDataFormat();
		StringBuffer code;
		// The body is generated before anything is printed for it because generation also fills
		// otherMethods with the helper methods the body calls.
		if(userMessage) {
			code = generateCode(dataFormat, otherMethods, ds);
		}
		else {
			code = generateSystemMessageCode(dataFormat, otherMethods, ds);
		}
		StringBuffer dataObjectCreation = new StringBuffer();
		dataObjectCreation.append(ds.getDataObjectCreation(dataFormat));
		pw.println(dataObjectCreation);
		pw.println("try {");
		pw.println(code);
		pw.println("checkAndReportFieldEndProblems();");
		pw.println("}");
		// A SwiftException is given location info and tagged as an input-phase parsing error
		// before being rethrown; other exceptions pass through unchanged.
		pw.println("catch(SwiftException e) {");
		pw.println("updateExceptionInfo(e);");
		pw.println("e.setContextProperty(TransformException.ERROR_PHASE, TransformException.INPUT_PHASE);");
		pw.println("e.setContextProperty(TransformException.ERROR_TYPE, TransformException.ERROR_TYPE_PARSING);");
		pw.println("throw e;");
		pw.println("}");
		pw.println("return " + ds.getDataFormatObjectName(dataFormat) + ";");
		pw.println("}");
		// Helper methods land after parseTextBlock in the class body; Java methods may call ones
		// declared later, so their order does not matter.
		pw.println(otherMethods);
		pw.println("}");
		pw.flush();
		pw.close();
	}
	
	/**
	 * Returns the call lines for each element of a user-message format, while the element
	 * generators append the called methods to otherMethods. Elements that are none of SwiftField,
	 * SwiftSequence or SwiftCopyOfFields produce nothing.
	 */
	StringBuffer generateCode(DataFormat format, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		for(int p = 0; p < format.getFieldCount(); p++) {
			DataField fld = format.getField(p);
			if(fld instanceof SwiftField)  {
				SwiftField swiftField = (SwiftField)fld;
				StringBuffer fldCode = generateSwiftFieldCode(swiftField, otherMethods, ds);
				buffer.append(fldCode);
				// In a sequence whose name starts with All or SWIFT the fields act as
				// alternatives: once the field just parsed has at least one element, the generated
				// continue skips the remaining fields and restarts the enclosing loop of the
				// sequence method.
				if(swiftField.getParentSection() instanceof SwiftSequence) {
					SwiftSequence seq = (SwiftSequence)swiftField.getParentSection();
					boolean choice = isSequenceChoice(seq);
					if(choice) {
						String swiftFieldSectionObjectName = ds.getFieldAccessString(ds.getDataFormatObjectName(format), swiftField);
						buffer.append("if(").append(ds.getSectionElementCount(swiftFieldSectionObjectName))
							.append("> 0) {").append(lineSeparator);
						buffer.append("continue;").append(lineSeparator);
						buffer.append("}").append(lineSeparator);
					}	
				}
			}
			if(fld instanceof SwiftSequence) {
				SwiftSequence seq = (SwiftSequence)fld;
				StringBuffer code = generateCode(seq, otherMethods, ds);
				buffer.append(code.toString());
			}
			if(fld instanceof SwiftCopyOfFields) {
				SwiftCopyOfFields swiftCopyOfFields = (SwiftCopyOfFields)fld;
				StringBuffer code = generateCopyOfFieldsCode(swiftCopyOfFields, otherMethods, ds);
				buffer.append(code.toString());		
			}
		}
		return buffer;
	}
	
	/**
	 * Choice status rests only on a case-sensitive name prefix, e.g. AllFields or SWIFTBlock
	 * qualify and allFields does not.
	 */
	private boolean isSequenceChoice(SwiftSequence seq) {
		if(seq.getName().startsWith("All") || seq.getName().startsWith("SWIFT"))
			return true;
		return false;
	}
	
	/**
	 * Emits parseCopyOfFields$<name> taking the parent data object. When another field is present
	 * it records the location and stores the copied text, fetched for the current message type and
	 * version, in this element; checkAndReportMissingCopyOfFields then runs in either case with
	 * the element's index in the parent and its optional flag. Returns the call line passing the
	 * parent object.
	 */
	StringBuffer generateCopyOfFieldsCode(SwiftCopyOfFields swiftCopyOfFields, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		swiftCopyOfFields.getCopyOfFieldsDef();
		DataFormat parentFormat = swiftCopyOfFields.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		String methodName =  getCopyOfFieldsMethodName(swiftCopyOfFields, ds);
		String dfClassName = AbstractDesignSpace.replaceGeneric(ds.getPackageQualifiedClassName(parentFormat));
		
		otherMethods.append("void ").append(methodName)
			.append("(" + dfClassName + " ").append(parentObjName).append(")")
			.append(" throws TransformException {").append(lineSeparator);
		otherMethods.append("if (textContent.hasNextField()) {").append(lineSeparator);
		otherMethods.append("updateCopyOfFieldsLocation(")
			.append(parentObjName).append(", \"").append(swiftCopyOfFields.getName())
			.append("\");").append(lineSeparator);
		otherMethods.append("String copyOfFields = textContent.getCopyOfFields(getMessageType(), getVersion());").append(lineSeparator);
		otherMethods.append(ds.getFieldSetString(parentObjName, swiftCopyOfFields, "copyOfFields"))
			.append(";").append(lineSeparator);
		otherMethods.append("}").append(lineSeparator);
		otherMethods.append("checkAndReportMissingCopyOfFields(").append(parentObjName).append(", ")
			.append(parentFormat.getFieldIndex(swiftCopyOfFields)).append(", ").append(swiftCopyOfFields.isOptional()).append(");")
			.append(lineSeparator);
		otherMethods.append("}").append(lineSeparator);
		
		StringBuffer callBuffer = new StringBuffer();		
		callBuffer.append(methodName).append("(").append(parentObjName)
				.append(");").append(lineSeparator);

		return callBuffer;
	}
	
	/**
	 * Emits parseSequence<name>, which receives the sequence's section and adds one element per
	 * occurrence, plus its isStartOfSequence predicate. Nested field and sequence methods are
	 * appended to otherMethods during the recursive call, before this method, which is appended
	 * last. Returns a call line whose argument is the parent object's access expression for this
	 * section.
	 */
	StringBuffer generateCode(SwiftSequence seq, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
		String name = getParseSequenceMethodName(seqDef);
		String sectionObjectName = ds.getSectionObjectName(seq);
		buffer.append("void ").append(name)
			.append("(DataObjectSection ").append(sectionObjectName).append(") throws TransformException {").append(lineSeparator);
			
		otherMethods.append(generateIsNextFieldInSequence(seq).toString());
		// A repeating sequence wraps its body in while(true); the exit is emitted after the body
		// and depends on whether the sequence is optional.
		if(seq.isRepeating())
			buffer.append("while(true) {").append(lineSeparator);
		buffer.append("if(").append(getIsNextFieldInSequenceMethodName(seqDef)).append("()) {")
			.append(lineSeparator);
		// Each occurrence creates a new section element and adds it to the parent section before
		// its start location is recorded.
		String newSequenceCode =  ds.getDataObjectCreation(seq.getSectionFormat());
		newSequenceCode += getDataObjectAdd(seq.getSectionFormat(), ds);
		buffer.append(newSequenceCode);
		buffer.append("updateSequenceStartLocation(").append(ds.getDataFormatObjectName(seq.getSectionFormat()))
				.append(");").append(lineSeparator);
		// New-sequence-start and block-delimited sequences assert their opening marker before the
		// fields and bracket the fields with sequenceStarted and a finally calling sequenceEnded,
		// so the runtime's sequence tracking is closed even when a field throws.
		if(seqDef.isNewSequenceStart()) {
			buffer.append(generateNewSequenceStartCode(seqDef).toString());
			buffer.append(lineSeparator);
		}
		if(seqDef.isBlockDelimited()) {
			buffer.append(generateDelimiterFieldCode(seqDef, true).toString());
			buffer.append(lineSeparator);
		}
		if(seqDef.isBlockDelimited() || seqDef.isNewSequenceStart()) {
			buffer.append("sequenceStarted(").append(getQuotedString(seqDef.getName(), true)).append(");")
				.append(lineSeparator);
			buffer.append("try {").append(lineSeparator);
		}
		StringBuffer code = generateCode(seq.getSectionFormat(), otherMethods, ds);
		buffer.append(code.toString()).append(lineSeparator);
		// The block end is asserted inside the try, so a missing end marker still reaches
		// sequenceEnded.
		if(seqDef.isBlockDelimited()) {
			buffer.append(generateDelimiterFieldCode(seqDef, false).toString());
			buffer.append(lineSeparator);
		}
		if(seqDef.isBlockDelimited() || seqDef.isNewSequenceStart()) {
			buffer.append("}").append(lineSeparator);
			buffer.append("finally {").append(lineSeparator);
			buffer.append("sequenceEnded(").append(getQuotedString(seqDef.getName(), true)).append(");").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		buffer.append("updateSequenceEndLocation(").append(ds.getDataFormatObjectName(seq.getSectionFormat()))
			.append(");").append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		// An optional repeating sequence breaks as soon as the start predicate fails. A mandatory
		// repeating one tests the predicate again after the if block and breaks when it fails, so
		// a failed first check also exits; non-repeating sequences have no loop to leave.
		if(seq.isOptional()) {
			if(seq.isRepeating()) {
				buffer.append("else ").append(lineSeparator);
				buffer.append("break;").append(lineSeparator);
				buffer.append("}").append(lineSeparator);
			}
		}
		else {
			if(seq.isRepeating()) {
				buffer.append("if(!").append(getIsNextFieldInSequenceMethodName(seqDef)).append("())")
					.append(lineSeparator);
				buffer.append("break;").append(lineSeparator);
				buffer.append("}").append(lineSeparator);
			}
		} 
		// The mandatory check follows the loop, so a sequence that never started reaches
		// checkMandatorySequence with no elements added.
		if(! seq.isOptional()) {
			buffer.append("checkMandatorySequence(").append(sectionObjectName).append(");")
				.append(lineSeparator);
		}
		buffer.append("}").append(lineSeparator);
		otherMethods.append(buffer.toString());
		
		StringBuffer callBuffer = new StringBuffer();		
		callBuffer.append(name).append("(").append(generateGetSectionCode(seq, ds))
				.append(");").append(lineSeparator);

		return callBuffer;
	}
	
	
	
	/**
	 * Emits assertNewSequence with the quoted start block field; the caller adds the line
	 * separator.
	 */
	StringBuffer generateNewSequenceStartCode(SwiftSequenceDef seqDef) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("assertNewSequence(").append(getQuotedString(seqDef.getStartBlockField(), true)).append("")
			.append(");");
		return buffer;
	}
	
	/**
	 * Emits assertBlockStart or assertBlockEnd with the quoted sequence code; as with
	 * generateNewSequenceStartCode, the caller adds the line separator.
	 */
	StringBuffer generateDelimiterFieldCode(SwiftSequenceDef seqDef, boolean start) {
		StringBuffer buffer = new StringBuffer();
		if(start) {
			buffer.append("assertBlockStart(").append(getQuotedString(seqDef.getCode(), true)).append("")
				.append(");");
		}
		else {
			buffer.append("assertBlockEnd(").append(getQuotedString(seqDef.getCode(), true)).append("")
				.append(");");
		}
		return buffer;
	}
	
	/**
	 * Option letters become generated-code literals through SwiftSubField.getOptionCharLiteral.
	 */
	String getOptionCharLiteral(SwiftFieldOptionDef optionDef) {
		return getOptionCharLiteral(optionDef.getOption());
	}

	static String getOptionCharLiteral(String c) {
		return SwiftSubField.getOptionCharLiteral(c);
	}
	
	/**
	 * Returns only the access expression of a field section on its parent object, with no
	 * declaration.
	 */
	static String generateGetSectionCodeExpression(SwiftField swiftField, DesignSpace ds) throws CGException {
		String parentObjName = ds.getDataFormatObjectName(swiftField.getParentFormat());
		return ds.getFieldAccessString(parentObjName, swiftField);
	}
	
	/**
	 * Emits a local declaration such as DataObjectSection <section name> = <access on parent>; the
	 * declared name is the design-space section name that the generated illegal-option and
	 * missing-field calls also use.
	 */
	String generateGetSectionCode(SwiftField swiftField, DesignSpace ds) throws CGException {
		DataFieldSection swiftFieldSection = swiftField;
		DataFormat parentFormat = swiftFieldSection.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		String swiftFieldSecObjectName = ds.getSectionObjectName(swiftFieldSection);
		StringBuffer getSectionCode = new StringBuffer();
		getSectionCode.append("DataObjectSection").append(" ").append(swiftFieldSecObjectName);
		getSectionCode.append(" = ").append(ds.getFieldAccessString(parentObjName, swiftFieldSection));
		getSectionCode.append(";").append(lineSeparator);
		return getSectionCode.toString();
	}
	
	static String generateGetSectionCodeExpression(SwiftQualifierField swiftQualifierField, DesignSpace ds) throws CGException {
		String parentObjName = ds.getDataFormatObjectName(swiftQualifierField.getParentFormat());
		return ds.getFieldAccessString(parentObjName, swiftQualifierField);
	}
	
	/**
	 * Same declaration for a qualifier section of a generic field; it is emitted inside each
	 * matched qualifier option branch.
	 */
	String generateGetSectionCode(SwiftQualifierField swiftQualifierField, DesignSpace ds) throws CGException {
		DataFormat parentFormat = swiftQualifierField.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		String swiftQualifierFieldSecObjectName = ds.getSectionObjectName(swiftQualifierField);
		StringBuffer getSectionCode = new StringBuffer();
		getSectionCode.append("DataObjectSection").append(" ").append(swiftQualifierFieldSecObjectName);
		getSectionCode.append(" = ").append(ds.getFieldAccessString(parentObjName, swiftQualifierField));
		getSectionCode.append(";").append(lineSeparator);
		return getSectionCode.toString();
	}
	
	/**
	 * Unlike the field and qualifier variants, returns only the access expression, which becomes
	 * the argument of the parseSequence call.
	 */
	String generateGetSectionCode(SwiftSequence swiftSequence, DesignSpace ds) throws CGException {
		DataFormat parentFormat = swiftSequence.getParentFormat();
		String parentObjName = ds.getDataFormatObjectName(parentFormat);
		ds.getSectionObjectName(swiftSequence);
		StringBuffer getSectionCode = new StringBuffer();
		getSectionCode.append(ds.getFieldAccessString(parentObjName, swiftSequence));
		return getSectionCode.toString();
	}
	
	/**
	 * Emits <parent section>.addElement(<element>); the element variable has to be declared by
	 * creation code emitted earlier. When the format has no parent section, logassert reports it
	 * and the emitted receiver is the literal null.
	 */
	public static String getDataObjectAdd(DataFormat df, DesignSpace ds) {
		String objName = ds.getDataFormatObjectName(df);
		logassert(df.getParentSection() != null, "Adding to a parent section that does not exist");
		String secObjectName = df.getParentSection() == null ? "null" : ds.getSectionObjectName(df.getParentSection());
		StringBuffer createAdd = new StringBuffer();
		createAdd.append(secObjectName).append(".addElement(").append(objName).append(");").append(lineSeparator);
		return createAdd.toString();
	}
	
	/**
	 * Emits parseField<suffix>, taking the parent data object, and returns its call line. The
	 * method declares the field's section, tests the next field's tag, selects the matching
	 * enabled option, parses it and stores the values, looping for a repeating field until the tag
	 * or option stops matching. Generic fields gather qualifiers into one element and dispatch on
	 * the qualifier value; non-generic fields create one element per occurrence. It ends with the
	 * missing-field check and any constraint assertions.
	 */
	StringBuffer generateSwiftFieldCode(SwiftField swiftField, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		String swiftFieldObjName = ds.getDataFormatObjectName(swiftField.getSectionFormat());
		String swiftFieldSectionObjectName = ds.getSectionObjectName(swiftField);
		String addFieldCode = getDataObjectAdd(swiftField.getSectionFormat(), ds);
		String declNewFieldCode = ds.getDataObjectCreation(swiftField.getSectionFormat());
		String getFieldSectionCode = generateGetSectionCode(swiftField, ds);
		SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
		// A generic repeating field declares its element once, as null, outside the loop, so every
		// occurrence adds qualifier entries to the same element, created on the first match.
		if(swiftFieldInstance.isGeneric() && swiftFieldInstance.isRepeating()) {
			buffer.append(ds.getDataObjectDeclaration(swiftField.getSectionFormat())).append("= null;")
						.append(lineSeparator);
		}
		
		buffer.append(getFieldSectionCode);
		if(swiftFieldInstance.isRepeating() ) {
			buffer.append("while(true) {").append(lineSeparator);
		}
		// validOption is cleared when no enabled option matches, which skips the qualifier
		// dispatch for that occurrence.
		if(swiftFieldInstance.isGeneric()) {
			buffer.append("boolean validOption = true;").append(lineSeparator);
		}
		
		buffer.append("if(textContent.isNextFieldId(").append(fieldDef.getTag()).append(")) {")
				.append(lineSeparator);
		
		boolean firstOption = true;
		SwiftFieldOptionDef[] optionDefs = swiftField.getEnabledOptions();
		// Generic fields create their element before the option tests because the parse code of
		// every option writes into it; non-generic fields create it inside each option branch
		// instead.
		if(swiftFieldInstance.isGeneric()) {
			if(swiftFieldInstance.isRepeating()) {
				buffer.append("if(").append(swiftFieldObjName).append("== null ) {").append(lineSeparator);
				buffer.append(swiftFieldObjName).append(" = ").append(ds.getDataObjectNew(swiftField.getSectionFormat())).append(";").append(lineSeparator);
				buffer.append(addFieldCode);
				buffer.append("}").append(lineSeparator);
			}
			else {
				buffer.append(declNewFieldCode);
				buffer.append(addFieldCode);
			}
		}
		// Options form an if / else-if chain in enabled-option order, e.g. options A and F give
		// if(isNextFieldOption(A)) {...} else if(isNextFieldOption(F)) {...}, followed by the else
		// emitted after the loop.
		for(int j = 0; j < optionDefs.length; j++) {
			SwiftFieldOptionDef optionDef = optionDefs[j];
			if(firstOption) 
				firstOption = false;
			else 
				buffer.append("else ").append(lineSeparator);
			buffer.append("    if(textContent.isNextFieldOption(")
				.append(getOptionCharLiteral(optionDef))
				.append(")) {")
				.append(lineSeparator);
			StringBuffer fieldOptionParseCode = new StringBuffer();
			
			
           /** Special handling for 77E format*/
            if(swiftField.getName().equals("77E")) {
            	// The 77E parse format is the option text before the (Text1) or (Text) marker,
            	// trimmed; when neither marker is found past position 0 the format passed to
            	// parseOption77E is empty. This branch does not load the tokenizer.
            	String optionFormat = optionDef.getFormat() + "\t" + optionDef.getSpecification() + lineSeparator;
            	String field77Format = "";
            	if(optionFormat.indexOf("(Text1)") > 0) {
            		field77Format = optionFormat.substring(0, optionFormat.indexOf("(Text1)")).trim();
            	}
            	else if(optionFormat.indexOf("(Text)") > 0) {
            		field77Format = optionFormat.substring(0, optionFormat.indexOf("(Text)")).trim();
            	}
            	fieldOptionParseCode.append("parseOption77E(" +ds.getDataFormatObjectName(swiftField.getSectionFormat())+ ",\""+field77Format+"\");").append(lineSeparator);
            }else{
            	// The second argument is true when the option has one format; with several formats
            	// generateOptionCode emits the mark and reset retries.
            	fieldOptionParseCode.append("tokenizer.setContent(textContent.nextField(), ")
                .append( ! optionDef.hasMultipleFormats())
                .append(", saveLocationInfo);").append(lineSeparator);
                fieldOptionParseCode.append(generateOptionCode(swiftFieldObjName, optionDef, swiftField, ds));	
            }

			
			
			fieldOptionParseCode.append("updateSwiftFieldLocation(").append(swiftFieldObjName).append(", tokenizer);").append(lineSeparator);
			// Non-generic branch: the element is created and added before the parse code, which
			// passes it to the tokenizer calls, then each parsed variable is assigned to the
			// subfield named at that position of the option's field list, e.g. the second name
			// takes the variable for index 2.
			if(! swiftFieldInstance.isGeneric()) {
				logassert(swiftField.isOptionEnabled(optionDef.getOption()), " Cross check failed");
				buffer.append(declNewFieldCode);
				buffer.append(addFieldCode);
				buffer.append(fieldOptionParseCode.toString());
				
				List fieldNameList = optionDef.getFieldNames();
				for(int p = 0; p < fieldNameList.size(); p++) {
					String fldName = (String)fieldNameList.get(p);
					SwiftSubField subField = swiftField.getSwiftSubField(fldName);
					logassert(subField != null, "Field with name " + fldName + " could not be located");
					String varName = SwiftOutputWriterCG.getVariableName(p+1);
					buffer.append(assignValueToSubField(subField, swiftFieldObjName, varName, ds));
				}
				// A format-option subfield, when the field has one, receives the matched option
				// letter.
				SwiftSubField subField = swiftField.getFormatOptionSubField(true);
				if(subField != null) {
					buffer.append(ds.getFieldSetString(swiftFieldObjName, subField, getOptionCharLiteral(optionDef))).append(";").append(lineSeparator);
				}
			}
			else {
				buffer.append(fieldOptionParseCode.toString());
			}
			buffer.append("    }").append(lineSeparator);
		}
		// No enabled option matched the tag. If the same tag cannot occur later, this is reported
		// as an illegal option; otherwise a repeating field stops looping so a later field can
		// take the tag, and a non-repeating field leaves the field unread.
		buffer.append("else {").append(lineSeparator);
		if(swiftField.isGeneric()) {
			buffer.append("validOption = false;").append(lineSeparator);
		}
		
		boolean canFieldTagAppear = canFieldTagAppearLater(swiftField);
		if(! canFieldTagAppear) {
			buffer.append("illegalFieldOption(").append(swiftFieldSectionObjectName).append(", " +
					"textContent.getNextFieldOptionStr(), textContent.getNextFieldTagStr());").append(lineSeparator);
		}
		else if(swiftFieldInstance.isRepeating()) {
			buffer.append("break;").append(lineSeparator);
		}
		buffer.append(" }").append(lineSeparator);
		// Qualifier dispatch compares value1, the first parsed variable, with each qualifier of
		// the field. Qualifier tests form an else-if chain ending in illegalQualifier; inside a
		// matched qualifier its enabled options form another chain ending in
		// illegalQualifierOption.
		if(swiftFieldInstance.isGeneric()) {
			buffer.append("if(validOption) { ").append(lineSeparator);
			DataFormat swiftFieldFormat = swiftField.getSectionFormat();
			for(int u= 0; u < swiftFieldFormat.getFieldCount(); u++) {
				DataField fld = swiftFieldFormat.getField(u);
				SwiftQualifierField swiftQualifierField = (SwiftQualifierField)fld;
				SwiftFieldQualifierDef qualifierDef = swiftQualifierField.getSwiftFieldQualifier();
				buffer.append("if(isQualifier(value1 , ").append(getQuotedString(qualifierDef.getQualifier(),true))
					.append(")) {").append(lineSeparator);
				boolean firstQualifierOption = true;
				SwiftFieldOptionDef[] qualifierOptionDefs = swiftQualifierField.getEnabledOptions();
				for(int p = 0; p < qualifierOptionDefs.length; p++) {
					SwiftFieldOptionDef optionDef = qualifierOptionDefs[p];
					logassert(swiftQualifierField.isOptionEnabled(optionDef.getOption()), "Cross check failed");
					if(firstQualifierOption) 
						firstQualifierOption= false;
					else 
						buffer.append("else ").append(lineSeparator);
					buffer.append("    if(textContent.isFieldOption(")
						.append(getOptionCharLiteral(optionDef))
						.append(")) {").append(lineSeparator);
					// Each matched qualifier option declares the qualifier section, creates a new
					// qualifier element and adds it, so repeated qualifiers yield several
					// elements.
					String swiftQualifierFieldObjName = ds.getDataFormatObjectName(swiftQualifierField.getSectionFormat());
					String getQualifierSectionCode = generateGetSectionCode(swiftQualifierField, ds);
					String newQualifierCode = ds.getDataObjectCreation(swiftQualifierField.getSectionFormat());
					String addQualifierCode = getDataObjectAdd(swiftQualifierField.getSectionFormat(), ds);
					buffer.append(getQualifierSectionCode);
					buffer.append(newQualifierCode);
					buffer.append(addQualifierCode);
					
					
					List fieldNameList = optionDef.getFieldNames();
					for(int t = 0; t < fieldNameList.size(); t++) {
						String fldName = (String)fieldNameList.get(t);
						// The qualifier value is not assigned as a subfield; it goes to
						// checkAndReportQualifier with value1 instead.
						if( ! fldName.equals("Qualifier")) {
							
							SwiftSubField subField = swiftQualifierField.getSwiftSubField(fldName);
							// The variable index follows the name's position in the full list, so
							// skipping Qualifier does not shift the other names.
							String varName = SwiftOutputWriterCG.getVariableName(t+1);
							buffer.append(assignValueToSubField(subField, swiftQualifierFieldObjName, varName, ds));
						}
					}
					
					SwiftSubField subField = swiftQualifierField.getFormatOptionSubField(true);
					if(subField != null) {
						buffer.append(ds.getFieldSetString(swiftQualifierFieldObjName, subField, getOptionCharLiteral(optionDef))).append(";").append(lineSeparator);
					}
					buffer.append("checkAndReportQualifier(").append(swiftQualifierFieldObjName)
						.append(", value1, ").append(getQuotedString(qualifierDef.getQualifier(), true)).append(");").append(lineSeparator);
					buffer.append("}").append(lineSeparator);
				}
				
				buffer.append("else {").append(lineSeparator);
				
				buffer.append(" illegalQualifierOption(").append(swiftFieldSectionObjectName).append(", textContent.getFieldOptionStr()" +
						", value1, textContent.getFieldId());"); 
				buffer.append(lineSeparator);
				
				buffer.append("}").append(lineSeparator);
		
				buffer.append("}").append(lineSeparator);
				// The trailing else chains to the next qualifier's test and, after the last
				// qualifier, to the illegalQualifier block.
				buffer.append("else ");
			}
			buffer.append("{").append(lineSeparator);
			buffer.append(" illegalQualifier(").append(swiftFieldSectionObjectName).append(", value1, textContent.getFieldId());");
			buffer.append(lineSeparator);
			buffer.append("}").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
					
		buffer.append("}").append(lineSeparator);
		// Closes the repeating loop: a field whose tag does not match ends the repetition.
		if(swiftFieldInstance.isRepeating()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("break;").append(lineSeparator);
			buffer.append(" }").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
			
		}
		// Runs after the loop, so it sees the single element that all occurrences of a generic
		// field filled.
		if(swiftField.isGeneric()) {
			buffer.append("checkAndRemoveSwiftFieldElement(").append(swiftFieldSectionObjectName).append(");").append(lineSeparator);
		}
		
		// checkAndReportMissingField receives the tag and optional flag; when constraint
		// assertions exist, its result guards them so they run only when it returns true.
		String checkMissingField = new StringBuffer()
				.append("checkAndReportMissingField(").append(swiftFieldSectionObjectName).append(", ")
				.append(fieldDef.getTag()).append(", ").append(swiftFieldInstance.isOptional())
				.append(")").toString();
		StringBuffer assertions = new StringBuffer();
		generateConstraintAssertionCode(swiftField, assertions, ds);
		if(assertions.length() > 0) {
			buffer.append("if(").append(checkMissingField).append(") {").append(lineSeparator);
			buffer.append(assertions);
			buffer.append("}").append(lineSeparator);
		}
		else {
			buffer.append(checkMissingField).append(";").append(lineSeparator);
		}
		// The parameter is typed and named after the parent format's class and object name, which
		// is what the section declaration at the start of the body refers to.
		String methodName = getParseSwiftFieldMethodName(swiftField, ds);
		DataFormat parentFormat = swiftField.getParentFormat();
		String seqObjectName = ds.getDataFormatObjectName(parentFormat);
		String dfClassName = AbstractDesignSpace.replaceGeneric(ds.getPackageQualifiedClassName(parentFormat));
		otherMethods.append("void ").append(methodName).append("(")
			.append(dfClassName + " ").append(seqObjectName).append(") throws TransformException {")
			.append(lineSeparator);
		otherMethods.append(buffer.toString());
		otherMethods.append("}").append(lineSeparator);
		
		StringBuffer callBuffer = new StringBuffer();		
		callBuffer.append(methodName).append("(")
				.append(seqObjectName)
				.append(");").append(lineSeparator);

		
		return callBuffer;
	}
	
	/**
	 * Decides whether an unmatched option of this field's tag may be left for a later field. It
	 * scans the flattened field list of the root format, starting after this field or, when the
	 * field sits in a chain of anonymous sequences, at the first member of the outermost one found
	 * in the list. A later field with the same tag gives true; reaching a sequence first, or the
	 * end, gives false. E.g. a tag 22 field followed, before any sequence, by another tag 22 field
	 * returns true.
	 */
	private boolean canFieldTagAppearLater(SwiftField swiftField) {
		String thisTag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
		List fields = SwiftFieldsFormat.getFieldList(swiftField.getRootFormat());
		int start = fields.indexOf(swiftField) + 1;
		SwiftSequence parentSequence = getRootParentAnonymousSequence(swiftField);
		if(parentSequence != null) {
			DataFormat sectionFormat = parentSequence.getSectionFormat();
			for(int s=0; s < sectionFormat.getFieldCount(); s++) {
				DataField f = sectionFormat.getField(s);
				int index = fields.indexOf(f);
				if(index != -1) {
					start = index;
					break;
				}
			}
		}
		// The field itself is skipped because the scan may start before it.
		for(int i=start; i < fields.size(); i++) {
			DataField fld = (DataField)fields.get(i);
			if(fld == swiftField)
				continue;
			if(fld instanceof SwiftField) { 
				SwiftField nextField = (SwiftField)fld;
				String nextTag = nextField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
				if(nextTag.equals(thisTag)) {
					return true;
				}
			}
			if(fld instanceof SwiftSequence) { 
				return false;
			}
		}
		return false;
	}
	

	/**
	 * Walks up while each enclosing sequence is anonymous and returns the outermost sequence of
	 * that unbroken chain, or null when the direct parent section is missing or not anonymous.
	 */
	private SwiftSequence getRootParentAnonymousSequence(DataField dataField) {
		SwiftSequence swiftSequence = (SwiftSequence)dataField.getParentFormat().getParentSection();
		if(swiftSequence != null && swiftSequence.getSwiftSequenceDef().isAnonymousSequence()) {
			SwiftSequence parentSeq = getRootParentAnonymousSequence(swiftSequence);
			if(parentSeq != null)
				swiftSequence = parentSeq;
			return swiftSequence;
		}
		return null;
	}
	
	
	/**
	 * Emits occurrence checks into buffer. For generic fields, qualifiers are taken in groups of
	 * one qualifier plus the following ones marked OR presence; a group becomes a one-of or
	 * zero-or-one-of check over their indexes, with mandatory and repeating read from its first
	 * qualifier. A single enabled qualifier gets an exists check when mandatory, a zero-or-one
	 * check when optional and not repeating, and none when optional and repeating. A non-generic
	 * field gets a check only when it is mandatory and repeating.
	 */
	private void generateConstraintAssertionCode(SwiftField swiftField, StringBuffer buffer, DesignSpace ds) throws CGException {
		SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		ds.getDataFormatObjectName(swiftField.getSectionFormat());
		swiftFieldInstance.getSwiftFieldDef();
		String swiftFieldSectionObjectName = ds.getSectionObjectName(swiftField);
		
		if(swiftFieldInstance.isGeneric()) {
			DataFormat swiftFieldFormat = swiftField.getSectionFormat();
			for(int u= 0; u < swiftFieldFormat.getFieldCount(); u++) {
				DataField fld = swiftFieldFormat.getField(u);
				SwiftQualifierField swiftQualifierField = (SwiftQualifierField)fld;
				swiftQualifierField.getSwiftFieldQualifier();
			}
			int nextNonOrIndex;
				// u jumps to the index from getNextNonOrQualifier, which is always past u, so each
				// qualifier lands in exactly one group.
				for(int u= 0; u < swiftFieldFormat.getFieldCount(); u=nextNonOrIndex) {
					DataField topFld = swiftFieldFormat.getField(u);
					SwiftQualifierField topSwiftQualifierField = (SwiftQualifierField)topFld;
					SwiftFieldQualifierDef topQualifierDef = topSwiftQualifierField.getSwiftFieldQualifier();
					nextNonOrIndex = getNextNonOrQualifier(u, swiftField);
					boolean mandatory = topQualifierDef.isMandatory();
					boolean repeating = topQualifierDef.isRepeating();
					StringBuffer checkValidBuffer = new StringBuffer();
					// E.g. qualifiers A, B, C, D with B and C marked OR presence: u=0 gives
					// nextNonOrIndex 3, so indexes 0, 1, 2 are checked together and D comes next
					// with u=3.
					if(nextNonOrIndex > u + 1) {
						// Qualifiers u..nextNonOrIndex-1 form an OR group
						for(int i= u; i < nextNonOrIndex; i++) {
							DataField fld = swiftFieldFormat.getField(i);
							SwiftQualifierField swiftQualifierField = (SwiftQualifierField)fld;
							swiftQualifierField.getSwiftFieldQualifier();
							int swiftQualifierFieldIndex = swiftQualifierField.getParentFormat().getFieldIndex(swiftQualifierField);
							
							if(checkValidBuffer.length() > 0)
								checkValidBuffer.append(", ");
							checkValidBuffer.append(swiftQualifierFieldIndex);
						}
						if(mandatory) {
							if(repeating) {
								// insert(0) puts the call prefix before the comma-separated
								// indexes, giving e.g.
								// fieldValidator.checkOneQualifierExists(<section>, new int[] {0,
								// 1, 2});
								checkValidBuffer.insert(0, "fieldValidator.checkOneRepeatingQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
							}
							else {
								checkValidBuffer.insert(0, "fieldValidator.checkOneQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
							}
							
						}
						else {
							if(repeating) {
								checkValidBuffer.insert(0, "fieldValidator.checkZeroOrOneRepeatingQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
							}
							else {
								checkValidBuffer.insert(0, "fieldValidator.checkZeroOrOneQualifierExists(" + swiftFieldSectionObjectName + ", new int[] {");
							}
						}
						checkValidBuffer.append("});");
						checkValidBuffer.append(lineSeparator);
						buffer.append(checkValidBuffer.toString());
					}
					else {
						// Disabled single qualifiers emit no check, while group members are listed
						// whatever their enabled flag.
						if(topSwiftQualifierField.isEnabled()) {
							int swiftQualifierFieldIndex = topSwiftQualifierField.getParentFormat().getFieldIndex(topSwiftQualifierField);
							if(mandatory) {
								if(repeating) {
									checkValidBuffer.append("fieldValidator.checkRepeatingQualifierExists(").append(swiftFieldSectionObjectName).append(", ").append(swiftQualifierFieldIndex)
										.append(");").append(lineSeparator);
								}
								else {
									checkValidBuffer.append("fieldValidator.checkQualifierExists(").append(swiftFieldSectionObjectName).append(", ").append(swiftQualifierFieldIndex)
									.append(");").append(lineSeparator);
								}
								buffer.append(checkValidBuffer.toString());
							}	
							else {
								if( ! repeating) {
									checkValidBuffer.append("fieldValidator.checkZeroOrOneQualifierExists(").append(swiftFieldSectionObjectName).append(", ").append(swiftQualifierFieldIndex)
									.append(");").append(lineSeparator);
								}
								buffer.append(checkValidBuffer.toString());
							}
						}
					}
				}
		}
		else if (swiftFieldInstance.isRepeating() && ! swiftFieldInstance.isOptional()) {
			buffer.append("fieldValidator.checkNonGenericFieldExists(").append(swiftFieldSectionObjectName).append(", ")
					.append(swiftFieldInstance.isOptional()).append(", ").append(swiftFieldInstance.isRepeating()).append(");").append(lineSeparator);
		}
	}
	
	/**
	 * Returns the index of the first qualifier after start whose definition is not OR presence, or
	 * the field count when every later one is OR presence; the result is at least start + 1.
	 */
	static int getNextNonOrQualifier(int start, SwiftField swiftField) {
		int t = start+1;
		boolean next = false;
		DataFormat swiftFieldDataFormat = swiftField.getSectionFormat();
		for(; t < swiftFieldDataFormat.getFieldCount();t++) {
			SwiftQualifierField swiftQualifierField = (SwiftQualifierField)swiftFieldDataFormat.getField(t);
			SwiftFieldQualifierDef swiftQualifierDef = swiftQualifierField.getSwiftFieldQualifier();
			if( ! swiftQualifierDef.isOrPresence()) 
				next = true;
			if( ! swiftQualifierDef.isOrPresence() || next)
				break;
		}
		return t;
	}
	
	/**
	 * Emits assignValue with the element, the subfield's design-space index, the variable and the
	 * tokenizer; a nullable subfield is guarded by a null test, so an absent optional value is
	 * left unassigned.
	 */
	static String assignValueToSubField(DataField subField, String objName, String varName, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		if(subField.isNullable()) {
			buffer.append("if(").append(varName).append("!= null) ").append(lineSeparator);
		}
		buffer.append("assignValue(").append(objName).append(", ").append(ds.getFieldIndex(subField)).append(", ")
			.append(varName).append(", tokenizer);").append(lineSeparator);
		return buffer.toString();
	}
	
	String getIsNextFieldInSequenceMethodName(SwiftSequenceDef seqDef) {
		return "isStartOfSequence" + seqDef.getName();
	}
	
	String getParseSequenceMethodName(SwiftSequenceDef seqDef) {
		return "parseSequence" + seqDef.getName();
	}
	
	/**
	 * Sequence methods are named from the definition name, while field and group methods use the
	 * design space's unique section suffix.
	 */
	String getParseSwiftFieldMethodName(SwiftField fld, DesignSpace ds) {
		return "parseField" + ds.getSectionUniqueSuffix(fld);
	}
	
	String getCopyOfFieldsMethodName(SwiftCopyOfFields swiftCopyOfFields, DesignSpace ds) {
		return "parseCopyOfFields$" + ds.toFieldName(swiftCopyOfFields.getName());
	}
	
	/**
	 * Emits isStartOfSequence<name>(). A block-delimited sequence starts at its block start marker
	 * and a new-sequence-start one at its start block field. Otherwise members are tested in
	 * order, a nested sequence through its own predicate and a field by tag plus any enabled
	 * option, stopping after the first mandatory member; e.g. members A optional, B mandatory, C
	 * test only A and B. Each test ends in else, so the closing return false ends the chain.
	 */
	StringBuffer generateIsNextFieldInSequence(SwiftSequence seq) {
		StringBuffer buffer = new StringBuffer();
		SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
		buffer.append("boolean ").append(getIsNextFieldInSequenceMethodName(seqDef)).append("() {")
			.append(lineSeparator);
		if(seqDef.isBlockDelimited()) {
			buffer.append("if(isBlockStart(").append(getQuotedString(seqDef.getCode(), true)).append("))");
			buffer.append("return true;").append(lineSeparator);
		}
		else if(! seqDef.isNewSequenceStart()) {
			DataFormat format = seq.getSectionFormat();
			for(int p = 0; p < format.getFieldCount(); p++) {
				DataField fld = format.getField(p);
				if(fld instanceof SwiftSequence) {
					SwiftSequence subSeq = (SwiftSequence)fld;
					buffer.append("if(").append(getIsNextFieldInSequenceMethodName(subSeq.getSwiftSequenceDef()))
						.append("()) {").append(lineSeparator);
					buffer.append("return true;").append(lineSeparator);
					buffer.append("}").append(lineSeparator);
					buffer.append("else ").append(lineSeparator);
					if( ! subSeq.isOptional())
						break;
				}
				else if(fld instanceof SwiftField) {
					SwiftField swiftField = (SwiftField)fld;
					SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
					SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
					buffer.append("if(textContent.isNextFieldId(" + fieldDef.getTag() + ")");
					SwiftFieldOptionDef[] optionDefs = swiftField.getEnabledOptions();
					buffer.append(" && (");
					for(int x = 0; x < optionDefs.length; x++) {
						SwiftFieldOptionDef optionDef = optionDefs[x];
						String opt = optionDef.getOption();
						if(x > 0)
							buffer.append(" || ");
						buffer.append(" textContent.isNextFieldOption(" + getOptionCharLiteral(opt) + ")");
					}
					buffer.append(" )");
					buffer.append(") {").append(lineSeparator);
					buffer.append("return true;").append(lineSeparator);
					buffer.append("}").append(lineSeparator);
					buffer.append("else ").append(lineSeparator);
					if( ! swiftFieldInstance.isOptional())
						break;
				}
			}
		}
		else {
			buffer.append("if(isNewSequenceStart(").append(getQuotedString(seqDef.getStartBlockField(), true))
				.append("))");
			buffer.append("return true;").append(lineSeparator);
		}
		buffer.append(" return false;").append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		return buffer;
	}
	
	/**
	 * Linear search by equals returning the first matching index, or -1.
	 */
	static int find(List list, Object toFind) {
		for(int i=0; i < list.size(); i++) {
			if(list.get(i).equals(toFind))
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns the parse code for one option. A single format yields its code directly. With
	 * several, each format runs in a try after marking the tokenizer; a failure that was not a
	 * positive format match resets to the mark and tries the next format nested in that catch, and
	 * only the last attempt cascades exceptions. For two formats: mark0, try format 0, catch
	 * parseEx0, if not positive reset(marker0), mark1, try format 1, catch parseEx1, if not
	 * positive reset(marker1) and onException(parseEx1); every else branch calls
	 * onException(parseEx0).
	 */
	static String generateOptionCode(String objectName, SwiftFieldOptionDef optionDef, DataField swiftField, DesignSpace ds) throws CGException {
		List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
		int numberOfFormats = swiftParsingFormatList.size();
		
		if(numberOfFormats == 1) {
			SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat)swiftParsingFormatList.get(0);
			String codeStr = generateParsingFormatCode(objectName, swiftParsingFormat, optionDef, swiftField, ds);
			return codeStr;
		}
		
		// Try each format in turn, resetting the tokenizer when a format does not match
		StringBuffer codeBuffer = new StringBuffer();
		for(int k= 0; k < numberOfFormats; k++) {
			SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat)swiftParsingFormatList.get(k);
			String markerName = "marker" + k;
			boolean cascadeExceptions = k == numberOfFormats -1;
			codeBuffer.append("tokenizer.setCascadeExceptions(").append(cascadeExceptions).append(");")
				.append(lineSeparator);
			codeBuffer.append("int ").append(markerName).append("= tokenizer.mark();")
				.append(lineSeparator);
			String codeStr = generateParsingFormatCode(objectName, swiftParsingFormat, optionDef, swiftField, ds);
			codeBuffer.append("try { ").append(lineSeparator);
			codeBuffer.append(codeStr);
			codeBuffer.append("} ").append(lineSeparator);
			String exceptionName = "parseEx" + k;
			codeBuffer.append("catch(SwiftException ").append(exceptionName).append(") { ").append(lineSeparator);
			codeBuffer.append("if(!tokenizer.isPositiveFormatMatch()) {").append(lineSeparator);
			codeBuffer.append("tokenizer.reset(").append(markerName).append(");").append(lineSeparator);
		}
		String lastExName = "parseEx" + (numberOfFormats-1);
		String firstExName = "parseEx" + 0;
		// The first pass closes the innermost level and reports the last format's exception; each
		// pass closes one if, its else and the enclosing catch.
		for(int k= 0; k < numberOfFormats; k++) {
			if(k == 0)
				codeBuffer.append("onException(" + lastExName + ");").append(lineSeparator);
			codeBuffer.append("} ").append(lineSeparator); //If
			codeBuffer.append("else { ").append(lineSeparator); //else
			codeBuffer.append("onException(" + firstExName + ");").append(lineSeparator);
			codeBuffer.append("} ").append(lineSeparator); //else
			codeBuffer.append("} ").append(lineSeparator); //catch block end
		}
		
		return codeBuffer.toString();
	}
	
	/**
	 * Builds the code for one parsing format of an option. Specs pair by position with the field
	 * names parsed from the specification, and each spec is tagged with the variable for its
	 * name's 1-based position in the option's full field list. Variables of optional specs, and of
	 * option fields this format lacks, are reset to null; then come the tokenizer calls, any
	 * decimal validations and a final assertEmpty. A format with no field formats is logged and
	 * yields no code.
	 */
	static String generateParsingFormatCode(String objectName, SwiftParsingFormat swiftParsingFormat, SwiftFieldOptionDef optionDef, DataField swiftField, DesignSpace ds) throws CGException {
		FieldFormat format = swiftParsingFormat.getFieldFormats();
		if(format == null) {
			log.error("Error parsing " + optionDef.getFormat());
			return "";
		}
		CompoundFormatSpec spec = format.getCompoundFormatSpec();
		List fieldNameList = ParsingHelper.parseFieldNames(swiftParsingFormat.getSpecification().trim());
		List formats = format.getFormats();
		// The code opens with a comment line showing the option's format and specification; the
		// same text is reported when spec and name counts differ.
		String codeStr = "// " + optionDef.getFormat() + "\t" + optionDef.getSpecification() + lineSeparator;
		if(formats.size() != fieldNameList.size()) {
			throw (new CGException("Format mismatch " + codeStr));
		}
		List allFieldNames = optionDef.getFieldNames();
		StringBuffer decimalValidationBuffer = new StringBuffer();
		for(int i= 0; i < formats.size(); i++) {
			FormatSpec formatSpec = (FormatSpec)formats.get(i);
			String fieldName = (String)fieldNameList.get(i);
			int allIndex = find(allFieldNames, fieldName);
			String varName = SwiftOutputWriterCG.getVariableName(allIndex+1);
			// generateTokenize reads the association and field name stored here to name the
			// variable and the field in its emitted calls.
			formatSpec.setAssociation(varName);
			formatSpec.setFieldName(fieldName);
			if(spec.isOptionalSpec(formatSpec)) {
				codeStr += varName + " = null;" + lineSeparator;
			}
			if(swiftField instanceof SwiftField) {
				generateDecimalValidation(fieldName, optionDef, (SwiftField)swiftField, allFieldNames, varName, decimalValidationBuffer, true, ds);
			}
		}
		for(int i=0; i  < allFieldNames.size(); i++) {
			String fieldName = (String)allFieldNames.get(i);
			if(find(fieldNameList, fieldName) == -1) {
				String varName = SwiftOutputWriterCG.getVariableName(i+1);
				codeStr += varName + " = null;" + lineSeparator;
			}
		}
		// The root gets a placeholder ValueCode with parentControl false, so each top-level spec
		// builds its own ValueCode from its association and the placeholder only collects their
		// code.
		ValueCode code =  new ValueCode("Dummy", null, "Dummy");
		generateTokenize(objectName, spec, spec, code, false);
		codeStr += code.getCode();
		
		codeStr += lineSeparator;
		
		// Decimal checks come after tokenizing, once the amount and currency variables hold their
		// parsed values.
		if(decimalValidationBuffer.length() > 0) {
			codeStr +=  decimalValidationBuffer;
		}
		String swiftObjectName = null;
		// Fields that are not sections pass the literal null to assertEmpty.
		if(swiftField instanceof DataFieldSection) {
			DataFormat secFmt = ((DataFieldSection)swiftField).getSectionFormat();
			swiftObjectName = ds.getDataFormatObjectName(secFmt);
		}
		codeStr += "tokenizer.assertEmpty(" + swiftObjectName + ");" + lineSeparator;
		
		return codeStr;
	}
	
	/**
	 * Adds a currency decimal check when the subfield has a DECIMAL validation for this option
	 * that names a currency field; otherwise adds nothing.
	 */
	static void generateDecimalValidation(String fieldName, SwiftFieldOptionDef optionDef, SwiftField swiftField, List allFieldNames, String varName, StringBuffer decimalValidationBuffer, boolean parsing,  DesignSpace ds) {
		String currencyField = getCurrencyFieldForValidation(fieldName, optionDef.getOption(), swiftField);
		if(currencyField != null) {
			applyNumberCurrencyDecimalValidation(swiftField, allFieldNames, fieldName, varName, currencyField, decimalValidationBuffer, parsing, ds);
		}
	}
	
	/**
	 * Returns the currency field of the first DECIMAL validation on the subfield that applies to
	 * the option, or null when none applies or the subfield has no validations.
	 */
	private static String getCurrencyFieldForValidation(String subFieldName, String option, SwiftField swiftField) {
		SwiftSubFieldValidations swiftSubFieldValidations = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations().getSubFieldValidations(subFieldName);
		if(swiftSubFieldValidations != null) {
			List validations = swiftSubFieldValidations.getValidations();
			for(int i=0; i < validations.size(); i++) {
				SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)validations.get(i);
				if(swiftSubFieldValidation.getType() == SubFieldValidationType.DECIMAL && swiftSubFieldValidation.isOptionSelected(option)) {
					return ((DecimalValidationPattern)swiftSubFieldValidation.getValidationPattern()).getCurrencyField();
				}
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	/**
	 * The currency variable follows the currency field's position in the list, e.g. position 0
	 * gives getVariableName(1). In parsing mode the call is a bare statement, with the last parsed
	 * qualifier added for generic fields; otherwise its result is assigned back to the amount
	 * variable and a trailing true is passed.
	 */
	private static void applyNumberCurrencyDecimalValidation(SwiftField swiftField, List fieldNameList, String subFieldName, String varName, String currencyFieldName, StringBuffer buffer, boolean parsing, DesignSpace ds) {
		int currencyFieldIndex = fieldNameList.indexOf(currencyFieldName);
		String currencyVarName = SwiftOutputWriterCG.getVariableName(currencyFieldIndex+1);
		String swiftObjectName = ds.getDataFormatObjectName(swiftField.getSectionFormat());
		if(!parsing) {
			buffer.append(varName).append(" = ");
		}
		buffer.append("fieldValidator.validateCurrencyAmountDecimals(")
			.append(currencyVarName).append(", ").append(varName)
			.append(", ").append(swiftObjectName).append(", ").append(getQuotedString(subFieldName, true));
		if(swiftField.isGeneric() && parsing) {
			buffer.append(", tokenizer.getLastQualifier()");
		}
		if(!parsing) {
			buffer.append(", true");
		}
		buffer.append(");").append(lineSeparator);
	}
	
	
	/**
	 * Accumulates the text of the boolean expression that guards an optional spec in the generated
	 * code.
	 */
	static class Conditional {
		
		/**
		 * Conditions added this way join with &&, e.g. a then b gives a && b.
		 */
		void addCondition(String condition) {
			if(hasCondition())
				buffer.append(" && ");
			buffer.append(condition);
		}
		
		/**
		 * Combines with ||, parenthesising the existing expression first, e.g. a && b then c gives
		 * (a && b) || (c); an empty condition is ignored, and on an empty buffer the condition is
		 * taken as is.
		 */
		void OrCondition(String condition) {
			if(condition.length() > 0) {
				if(hasCondition()) {
					buffer.insert(0, "(");
					buffer.append(")");
					buffer.append(" || ");
					buffer.append("(").append(condition).append(")");
				}
				else {
					buffer.append(condition);
				}
			}
		}
		
		String getCondition() {
			return buffer.toString();
		}
		
		boolean hasCondition() {
			if(buffer.length() > 0)
				return true;
			return false;
		}
		
		StringBuffer buffer = new StringBuffer();
	}
	
	/**
	 * Collects the generated statements that fill one variable; objectName and fieldName form the
	 * trailing object and quoted field name arguments of the tokenizer calls.
	 */
	static class ValueCode {
		
		/**
		 * Names the variable through getVariableName for the index and leaves objectName null.
		 */
		ValueCode(int index) {
			this.index = index;
			varName = SwiftOutputWriterCG.getVariableName(index);
			fieldName = "";
		}
		
		ValueCode(String varName, String objectName, String fieldName) {
			this.varName = varName;
			this.fieldName = fieldName;
			this.objectName = objectName;
		}
		
		int getIndex() {
			return index;
		}
		
		public String getFieldName() {
			return fieldName;
		}
		
		public String getObjectName() {
			return objectName;
		}
		
		public String getFieldNameLiteral() {
			return objectName + ", " + getQuotedString(fieldName, true);
		}
		
		public String getCommaFieldNameLiteral() {
			return ", " + getFieldNameLiteral();
		}

		/**
		 * The first value assigns the variable directly and later ones wrap it in safeAppend, so
		 * several specs feeding one variable concatenate, e.g. v = a; then v = safeAppend(v, b);.
		 */
		void addValue(String rhs) {
			addLineFeed();
			if(hasValue) {
				buffer.append(varName).append(" = safeAppend(").append(varName).append(", ")
					.append(rhs).append(")");
			}
			else {
				buffer.append(varName).append(" = ").append(rhs);
			}
			buffer.append(";");
			hasValue = true;
		}
		
		/**
		 * Emits a default assignment only when nothing has been assigned yet.
		 */
		void setValueIfEmpty(String nullValue) {
			if( ! hasValue) {
				addLineFeed();
				buffer.append(" ").append(varName).append("  = ").append(nullValue).append(";");
				hasValue = true;
			}
		}
		
		/**
		 * A skip never marks a value; after a value a comment line is emitted before the skip
		 * statement.
		 */
		void addSkip(String skipString) {
			addLineFeed();
			if(hasValue) {
				buffer.append("// Conditional append of skip");
				addLineFeed();
			}
			buffer.append(skipString).append(";");
		}
		
		void addLine(String lineStr) {
			addLineFeed();
			buffer.append(lineStr);
		}
		
		/**
		 * Separates entries with a line separator, never adding one before the first.
		 */
		private void  addLineFeed() {
			if(buffer.length() > 0)
				buffer.append(SwiftInputParserCG.lineSeparator);
		}
		
		String getCode() {
			return buffer.toString();
		}
		
		String varName;
		String fieldName;
		String objectName;
		StringBuffer buffer = new StringBuffer();
		/**
		 * Set by the first addValue or setValueIfEmpty and never cleared.
		 */
		boolean hasValue;
		/**
		 * Stays 0 unless the index constructor sets it.
		 */
		int index = 0;
	}
	
	/**
	 * Builds the runtime test for whether an optional spec is present. An unknown separator type
	 * is logged and adds no condition.
	 */
	static void generateCheckOptional(CompoundFormatSpec rootSpec, FormatSpec spec, Conditional conditional) {
		if(spec instanceof SeparatorFormatSpec) {
			SeparatorFormatSpec sep = (SeparatorFormatSpec)spec;
			switch(sep.getSeparatorType()) {
				case SeparatorFormatSpec.COLON_SEPARATOR:
					conditional.addCondition("tokenizer.canSkipColon()");
					return;
				// A slash before free text of type x, y or z, or before a non-simple spec followed
				// by another slash separator, uses the check that also accepts a double slash.
				case SeparatorFormatSpec.SLASH_SEPARATOR:
					{
						FormatSpec nextSpec = rootSpec.getNextSpec(spec);
						boolean doubleSlashAllowed = false;
						if( ! (nextSpec instanceof SimpleFormatSpec)) {
							List nextSeparators = rootSpec.getNextSeparators(spec);
							for(int i=0; i < nextSeparators.size(); i++) {
								SeparatorFormatSpec separatorFormatSpec = (SeparatorFormatSpec)nextSeparators.get(i);
								if(separatorFormatSpec.getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR)
									doubleSlashAllowed = true;
							}
						}
						else {
							SimpleFormatSpec nextSimpleSpec = (SimpleFormatSpec)nextSpec;
							char type = nextSimpleSpec.getType();
							if(type == 'x' || type == 'y' || type == 'z')
								doubleSlashAllowed = true;
						}
						if(doubleSlashAllowed)
							conditional.addCondition("tokenizer.canSkipSlashAllowDoubleSlash()");
						else
							conditional.addCondition("tokenizer.canSkipSlash()");
					}
					return;
				case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
					conditional.addCondition("tokenizer.canSkipDoubleSlash()");
					return;
				case SeparatorFormatSpec.CRLF_SEPARATOR:
					conditional.addCondition("tokenizer.canSkipCRLF()");
					return;
				default :
					log.error("Unrecognized separator '" + sep  + "'");
			}
					
		}
		// Simple specs are tested by their leading content: character-set types by membership, e
		// as a space, l as its literal; other types add no condition.
		if(spec instanceof SimpleFormatSpec) {
			SimpleFormatSpec simple = (SimpleFormatSpec)spec;
			boolean exact = simple.isExact(); 
			simple.getLength();
			char type = simple.getType();
			String charSetName = getCharSetName(type);
			switch(type) {
				case 'a':
				case 'c':
				case 'd':
				case 'h':
				case 'n':
					conditional.addCondition("tokenizer.isCharSetValue(" + charSetName + ")");
					break;
				case 'e':
					conditional.addCondition("tokenizer.isSpace()");
					break;
				case 'l':
					conditional.addCondition("tokenizer.isLiteral(" + getQuotedString(simple.getLiteral(),true) + ")");
					break;
				case 'x':
				case 'y':
				case 'z':
					// Non-exact single-line free text checks its character set up to the following
					// separators when any exist; exact or multi-line text checks the character set
					// alone.
					int lines = simple.getLines();
					if(exact) {
						conditional.addCondition("tokenizer.isCharSetValue(" + charSetName + ")");
					}
					else if(lines == 0) {
						//Search for next separator
						StringBuffer seps = getSeparatorsLiteral(rootSpec.getNextSeparators(spec));
						if(seps.length() > 0) {
							conditional.addCondition("tokenizer.isCharSetValue(" + charSetName + "," + seps + ")");
						}
						else
							conditional.addCondition("tokenizer.isCharSetValue(" + charSetName + ")");

					}
					else {
						conditional.addCondition("tokenizer.isCharSetValue(" + charSetName + ")");
					}
					break;
			}	
		}
		// A sign followed by a mandatory exact alphabetic spec adds isAlphabetic with that length
		// plus one, e.g. a sign then 3!a adds isAlphabetic(4).
		if(spec instanceof SignFormatSpec) {
			conditional.addCondition("tokenizer.isSign()");
			FormatSpec nextSpec = rootSpec.getNextSpec(spec);
			if(nextSpec instanceof SimpleFormatSpec && ! nextSpec.isOptional()) {
				SimpleFormatSpec simpleSpec = (SimpleFormatSpec)nextSpec;
				if(simpleSpec.isExact() && simpleSpec.getType() == 'a') {
					conditional.addCondition("tokenizer.isAlphabetic(" + (simpleSpec.getLength()+1) + ")");
				}
			}
			return;
		}
		// A compound counts as present if any member up to and including its first mandatory one
		// is, e.g. [optional A, mandatory B, C] gives (condA) || (condB); each member's test is
		// built in a fresh Conditional.
		if(spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
			for(int i=0; i < cmpSpec.getFormatSpecCount(); i++) {
				FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
				Conditional newconditional =  new Conditional();
				generateCheckOptional(rootSpec, nextSpec, newconditional); 
				if( ! nextSpec.isOptional()) {
					conditional.OrCondition(newconditional.getCondition());
					break;
				}
				else
					conditional.OrCondition(newconditional.getCondition());
			}
		}	
	}
	
	/**
	 * E.g. type x gives CharSet.charSetX.
	 */
	static String getCharSetName(char type) {
		return "CharSet.charSet" + Character.toUpperCase(type);
	}
	
	/**
	 * One separator gives its literal alone, several give new String[] {a,b}, none give an empty
	 * buffer that callers treat as no separators.
	 */
	static StringBuffer getSeparatorsLiteral(List separators) {
		StringBuffer seps = new StringBuffer();
		for(int i=0; i < separators.size(); i++) {
			if(i >= 1) {
				seps.append(",");
			}
			seps.append(((SeparatorFormatSpec)separators.get(i)).getSeparatorStringLiteral());
		}
		if(separators.size() > 1) {
			seps.insert(0, "new String[] {");
			seps.append("}");
		}
		return seps;
	}
	
	/**
	 * Appends to valueCode the tokenizer calls for spec and, recursively, its members. An optional
	 * spec is wrapped in if (<presence test>) { ... }. parentControl true makes a compound write
	 * its members' values into the caller's variable instead of its own.
	 */
	static void generateTokenize(String objectName, CompoundFormatSpec rootSpec, FormatSpec spec, ValueCode valueCode, boolean parentControl) {
		Conditional conditional = null;
		FormatSpec nextSpecInRoot = rootSpec.getNextSpec(spec);
		// Tells the emitted parse call whether the spec is followed in the root format by a
		// separator or by nothing.
		boolean specTerminated = isSpecTerminated(nextSpecInRoot);
		if(spec.isOptional()) {
			conditional = new Conditional();
			generateCheckOptional(rootSpec, spec, conditional);
			valueCode.addLine("if (" + conditional.getCondition() + ") {");
		}
		
		// Separators become skip calls that consume them, with objectName passed along.
		if(spec instanceof SeparatorFormatSpec) {
			SeparatorFormatSpec sep = (SeparatorFormatSpec)spec;
			switch(sep.getSeparatorType()) {
				case SeparatorFormatSpec.COLON_SEPARATOR:
					valueCode.addSkip("tokenizer.skipColon(" + objectName + ")");
				
					break;
				case SeparatorFormatSpec.SLASH_SEPARATOR:
					valueCode.addSkip("tokenizer.skipSlash(" +objectName + ")");
					break;
				case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
					valueCode.addSkip("tokenizer.skipDoubleSlash(" +objectName + ")");
					break;
				case SeparatorFormatSpec.CRLF_SEPARATOR:
					valueCode.addSkip("tokenizer.skipCRLF(" + objectName + ")");
					break;
				default :
					break;
			}
		}
		if(spec instanceof SimpleFormatSpec) {
			SimpleFormatSpec simple = (SimpleFormatSpec)spec;
			boolean exact = simple.isExact(); 
			int length = simple.getLength();
			char type = simple.getType();
			String charSetName = getCharSetName(type);
			switch(type) {
				case 'a':
				case 'c':
				case 'd':
				case 'h':
				case 'n':
					int lines = simple.getLines();
					// Single-line values use parseSubField with length, exactness and termination,
					// e.g. 4!c gives parseSubField(CharSet.charSetC, 4, true, ...); multi-line
					// ones use parseMultiLineSubField with the line count and whether nothing
					// follows in the root.
					if(lines == 0) {
						valueCode.addValue("tokenizer.parseSubField(" + charSetName
								+ ", " + length + ", " + exact + ", " + specTerminated  
								+ valueCode.getCommaFieldNameLiteral() + ")");
					}
					else {
						boolean lastSpec = nextSpecInRoot == null;
						valueCode.addValue("tokenizer.parseMultiLineSubField(" + charSetName
								+ ", " + lines + ", " + length + ", " + lastSpec 
								+ valueCode.getCommaFieldNameLiteral() + ")");
					}
					break;
				case 'e':
					if(exact)
						valueCode.addValue("tokenizer.parseSpaceExact(" + length + ", " + objectName +")");
					else
						valueCode.addValue("tokenizer.parseSpaceMax(" + length + ", " + objectName +")");
					break;
				case 'l':
					valueCode.addValue("tokenizer.parseLiteral(" + getQuotedString(simple.getLiteral(),true) + ", " + objectName +")");
					break;
				case 'x':
				case 'y':
				case 'z':
					lines = simple.getLines();
					if(exact) {
						valueCode.addValue("tokenizer.parseSubField(" + charSetName + ", " + length + ", " + exact + ", " + specTerminated 
								+ valueCode.getCommaFieldNameLiteral() + ")");
					}
					else if(lines == 0) {
						//Search for next separator
						StringBuffer seps = getSeparatorsLiteral(rootSpec.getNextSeparators(spec));
						if(seps.length() > 0)
							valueCode.addValue("tokenizer.parseSubFieldWithSeparators(" + charSetName + ", " + length + ", " 
									+ exact + ", " + specTerminated + ", " + seps + valueCode.getCommaFieldNameLiteral()
									+ ")");
						else
							valueCode.addValue("tokenizer.parseSubField(" + charSetName + ", " + length + ", " + exact + ", " + specTerminated 
									+ valueCode.getCommaFieldNameLiteral() + ")");
					}
					else {
						boolean lastSpec = nextSpecInRoot == null;
						valueCode.addValue("tokenizer.parseMultiLineSubField(" + charSetName
								+ ", " + lines + ", " + length + ", " + lastSpec 
								+ valueCode.getCommaFieldNameLiteral() + ")");
					}
					break;
			}	
		}
		if(spec instanceof SignFormatSpec) {
			valueCode.addValue("tokenizer.parseSign(" + valueCode.getFieldNameLiteral() + ")");
		}
		// Three modes: under parentControl the members write into the caller's ValueCode; a
		// compound marked as a field gets one ValueCode named by its association, emitted once
		// after all members; otherwise each member gets its own ValueCode named by its
		// association, or valS, emitted after that member.
		if(spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
			boolean parent = false;
			ValueCode genCode = null;
			boolean field = cmpSpec.isField();
			if(parentControl) {
				parent = true;
				field = false;
				genCode = valueCode;
			}
			else if(field) {
				parent = true;
				String name = (String)cmpSpec.getAssociation();
				String fieldName = cmpSpec.getFieldName();
				if(name == null)
					name = "valx" + valueCode.getIndex() + 1;
				genCode = new ValueCode(name, objectName, fieldName);
			}
			else 
				parent = false;
			for(int i=0; i < cmpSpec.getFormatSpecCount(); i++) {
				FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
				if( ! parent) {
					String name = (String)nextSpec.getAssociation();
					String fieldName = nextSpec.getFieldName();
					if(name == null)
						name = "valS";
					genCode = new ValueCode(name, objectName, fieldName);
				}
				boolean handled = false;
				// A leading ":4!c" followed by "/" or "//" is parsed as a qualifier
				if(nextSpec instanceof SeparatorFormatSpec && i == 0) {
					// The qualifier shortcut needs at least three specs: a leading colon, exactly
					// four c characters, then a slash, a double slash or a non-separator spec.
					SeparatorFormatSpec sep = (SeparatorFormatSpec)nextSpec;
					if(sep.getSeparatorType() == SeparatorFormatSpec.COLON_SEPARATOR) {
						int specCount = cmpSpec.getFormatSpecCount();
						if(specCount >= 3) {
							FormatSpec qualifierSpec = cmpSpec.getFormatSpec(1);
							if(qualifierSpec instanceof SimpleFormatSpec) {
								SimpleFormatSpec simpleSpec = (SimpleFormatSpec)qualifierSpec; 
								if(simpleSpec.getType() == 'c' && simpleSpec.isExact() && simpleSpec.getLength() == 4) {
									SeparatorFormatSpec slashSep = null;
									FormatSpec slashSpec = cmpSpec.getFormatSpec(2);
									if(slashSpec instanceof SeparatorFormatSpec) {
										slashSep = (SeparatorFormatSpec)slashSpec;
									}
									if(slashSep == null || slashSep.getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR 
											|| slashSep.getSeparatorType() == SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR) {
										if( ! parent) {
											String name = (String)simpleSpec.getAssociation();
											String fieldName = simpleSpec.getFieldName();
											if(name == null)
												name = "valS";
											genCode = new ValueCode(name, objectName, fieldName);
										}
										
										
										// The index is moved past the consumed specs: with a
										// slash, i += 2 plus the loop increment continues at index
										// 3; with no separator, i++ continues at index 2, so that
										// third spec is still parsed.
										if(slashSep == null) {
											genCode.addValue("tokenizer.parseQualifier(" + objectName + ")");
											i++;
										}
										else if(slashSep.getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR) {
											genCode.addValue("tokenizer.parseQualifierSlash(" + objectName + ")");
											i += 2;
											
										}
										else {
											genCode.addValue("tokenizer.parseQualifierDoubleSlash(" + objectName + ")");
											i += 2;
											
										}
										
										handled = true;
									}
									
								}
							}
							
						}
						
					}
				}
				// BIC shortcut: for a member named BIC..., or any member of a field compound named
				// BIC..., four consecutive specs rendering as 4!a2!a2!c[3!c] become one
				// parseBICField call and the other three are skipped; a nested compound rendering
				// that way is handled the same.
				if( ! handled) {
					
					String fieldName = nextSpec.getFieldName();
					String parentFieldName = cmpSpec.getFieldName();
					if(	(field && parentFieldName != null && parentFieldName.startsWith("BIC")) || 
									(fieldName != null && fieldName.startsWith("BIC"))) {
						if(nextSpec instanceof SimpleFormatSpec) {
							SimpleFormatSpec simpleFormatSpec = (SimpleFormatSpec)nextSpec;
							if(( simpleFormatSpec).isExact()  && simpleFormatSpec.getType() == 'a' 
									&& simpleFormatSpec.getLength() == 4) {
								String bicFormat = "";
								FormatSpec lastSpec = nextSpec;
								for(int q=i; q < cmpSpec.getFormatSpecCount() && q < i+4; q++) {
									FormatSpec nextBICSpec =  cmpSpec.getFormatSpec(q);
									bicFormat += nextBICSpec.toString();
									lastSpec = nextBICSpec;
								}
								if(bicFormat.equals("4!a2!a2!c[3!c]")) {
									if( ! field) {
										String name = (String)nextSpec.getAssociation();
										if(name == null)
											name = "valS";
										genCode = new ValueCode(name, objectName, fieldName);
									}
									// Termination is taken from the last of the four specs.
									boolean specTerm = isSpecTerminated(lastSpec);
									genCode.addValue("tokenizer.parseBICField(" + specTerm +genCode.getCommaFieldNameLiteral() + ")");
									i += 3;
									handled = true;
								}
							}
						}
						else if(nextSpec instanceof CompoundFormatSpec) {
							CompoundFormatSpec compoundFormatSpec = (CompoundFormatSpec)nextSpec;
							if(compoundFormatSpec.toString().equals("4!a2!a2!c[3!c]")) {
								if( ! field) {
									String name = (String)nextSpec.getAssociation();
									if(name == null)
										name = "valS";
									genCode = new ValueCode(name, objectName, fieldName);
								}
								boolean specTerm = isSpecTerminated(nextSpec);
								genCode.addValue("tokenizer.parseBICField(" + specTerm + genCode.getCommaFieldNameLiteral() +")");
								handled = true;
							}
						}
					
						
					}
					// Other members recurse, with parent set when this compound owns the variable
					// so the member appends into it.
					if( ! handled)
						generateTokenize(objectName, rootSpec, nextSpec, genCode, parent);
				}
				// A member with its own variable has its code added to the caller right after it
				// is built.
				if(! parent)
					valueCode.addLine(genCode.getCode());
			}
			//Assign the value
			if(field) {
				valueCode.addLine(genCode.getCode());
			}
		}
			
		// Closes the presence test opened at the start.
		if(conditional != null && conditional.hasCondition()) {
			valueCode.addLine("}");
		}
	}
	
	/**
	 * True when nothing follows, when a separator follows, or when the following compound begins
	 * with separators.
	 */
	private static boolean isSpecTerminated(FormatSpec nextSpecInRoot) {
		boolean isLastSpec = false;
		if(nextSpecInRoot == null || nextSpecInRoot instanceof SeparatorFormatSpec) {
			isLastSpec = true;
		}
		else if(nextSpecInRoot instanceof CompoundFormatSpec) {
			CompoundFormatSpec nextSpec = (CompoundFormatSpec)nextSpecInRoot;
			isLastSpec = nextSpec.getLeadingSeparators().length > 0;
		}
		
		return isLastSpec;
	}
	
	/**
	 * System-message counterpart of generateCode: tagged fields and sections are parsed inline in
	 * the caller's body, and groups add only their start predicates to otherMethods.
	 */
	StringBuffer generateSystemMessageCode(DataFormat format, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		for(int p = 0; p < format.getFieldCount(); p++) {
			DataField fld = format.getField(p);
			if(fld instanceof SystemMessageTaggedField)  {
				SystemMessageTaggedField systemMessageTaggedField = (SystemMessageTaggedField)fld;
				StringBuffer fldCode = generateSystemFieldCode(systemMessageTaggedField, ds);
				buffer.append(fldCode.toString());
			}
			if(fld instanceof SystemMessageTaggedSection)  {
				SystemMessageTaggedSection systemMessageTaggedSection = (SystemMessageTaggedSection)fld;
				StringBuffer fldCode = generateSystemSectionCode(systemMessageTaggedSection, ds);
				buffer.append(fldCode.toString());
			}
			if(fld instanceof SwiftSystemGroup)  {
				SwiftSystemGroup swiftSystemGroup = (SwiftSystemGroup)fld;
				StringBuffer fldCode = generateSystemGroupCode(swiftSystemGroup, otherMethods, ds);
				buffer.append(fldCode.toString());
				
			}
		}
		return buffer;
	}
	
	/**
	 * Emits inline code: if the next field has this tag, load it into the tokenizer, parse with
	 * the field definition's formats and store the variable for index 1 as the field's value; a
	 * mandatory field that is absent is reported through missingSystemField.
	 */
	private StringBuffer generateSystemFieldCode(SystemMessageTaggedField systemMessageTaggedField, DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();
		SystemFieldDef systemFieldDef = systemMessageTaggedField.getSystemFieldDef();
		buffer.append("if (textContent.isNextField(").append(getQuotedString(systemMessageTaggedField.getTag(), true)).append(")) {")
				.append(lineSeparator);
		buffer.append("tokenizer.setContent(textContent.nextField(), ")
			.append( ! systemFieldDef.hasMultipleFormats())
			.append(", saveLocationInfo);").append(lineSeparator);
		String parentObjName = ds.getDataFormatObjectName(systemMessageTaggedField.getParentFormat());
		parseFormattedSysField(systemMessageTaggedField.getSystemFieldDef(), systemMessageTaggedField, buffer, ds);
		buffer.append(ds.getFieldSetString(parentObjName, systemMessageTaggedField, SwiftOutputWriterCG.getVariableName(1)))
			.append(";").append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		if( ! systemMessageTaggedField.isOptional()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("missingSystemField(").append(getQuotedString(systemMessageTaggedField.getName(), true)).append(",")
				.append(getQuotedString(systemMessageTaggedField.getTag(), true)).append(");").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		return buffer;
	}
	
	/**
	 * Emits inline code for a tagged section, looping while the tag matches when repeating. Each
	 * match creates and adds an element, resets optional subfield variables, parses, and assigns
	 * every subfield from the variable at its position, e.g. the third subfield from
	 * getVariableName(3). A mandatory single section without its tag is reported missing, a
	 * repeating one just stops, and assertConstraints on the section runs afterwards.
	 */
	private static StringBuffer generateSystemSectionCode(SystemMessageTaggedSection systemMessageTaggedSection, DesignSpace ds) throws CGException {
		SystemFieldDef systemFieldDef = systemMessageTaggedSection.getSystemFieldDef();
		String parentObjName = ds.getDataFormatObjectName(systemMessageTaggedSection.getParentFormat());
		DataFormat secFmt = systemMessageTaggedSection.getSectionFormat();
		StringBuffer buffer = new StringBuffer();
		buffer.append(ds.getSectionAccessDeclaration(parentObjName, systemMessageTaggedSection));
		if(systemMessageTaggedSection.isRepeating()) {
			buffer.append("while(true) {").append(lineSeparator);
		}
		buffer.append("if (textContent.isNextField(").append(getQuotedString(systemMessageTaggedSection.getTag(), true)).append(")) {")
				.append(lineSeparator);
		buffer.append("tokenizer.setContent(textContent.nextField(), ")
			.append( ! systemFieldDef.hasMultipleFormats())
			.append(", saveLocationInfo);").append(lineSeparator);
		buffer.append(ds.getDataObjectCreation(secFmt));
		buffer.append(ds.getSectionElementAdd(systemMessageTaggedSection));
		//Set optional field to null
		for(int i = 0; i < secFmt.getFieldCount(); i++) {
			// Every member of a tagged section's format is cast to SwiftSubField.
			SwiftSubField fld = (SwiftSubField)secFmt.getField(i);
			if(fld.isOptional()) {
				String valueName = SwiftOutputWriterCG.getVariableName(i +1);
				buffer.append(valueName + "= null;").append(lineSeparator);
			}
					
		}
		parseFormattedSysField(systemMessageTaggedSection.getSystemFieldDef(), systemMessageTaggedSection, buffer, ds);
		String secElmObjName = ds.getDataFormatObjectName(systemMessageTaggedSection.getSectionFormat());
		for(int i = 0; i < secFmt.getFieldCount(); i++) {
			SwiftSubField fld = (SwiftSubField)secFmt.getField(i);
			String valueName = SwiftOutputWriterCG.getVariableName(i +1);
			buffer.append(assignValueToSubField(fld, secElmObjName, valueName, ds));
		}
		buffer.append("}").append(lineSeparator);
		if(systemMessageTaggedSection.isRepeating()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("break;").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		else if(! systemMessageTaggedSection.isOptional()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("missingSystemField(").append(getQuotedString(systemMessageTaggedSection.getName(), true)).append(",")
				.append(getQuotedString(systemMessageTaggedSection.getTag(), true)).append(");").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		if(systemMessageTaggedSection.isRepeating()) {
			buffer.append("}").append(lineSeparator);
		}
		buffer.append(ds.getSectionObjectName(systemMessageTaggedSection)).append(".assertConstraints();").append(lineSeparator);
		return buffer;
	}
	
	String getIsNextFieldInGroupMethodName(SwiftSystemGroup swiftSystemGroup, DesignSpace ds) {
		return "isStartOfGroup" + ds.getSectionUniqueSuffix(swiftSystemGroup);
	}
	
	/**
	 * Emits isStartOfGroup<suffix>(): members are tested in order, a nested group by its predicate
	 * and a field by tag alone, stopping after the first mandatory member.
	 */
	StringBuffer generateIsNextFieldInGroup(SwiftSystemGroup swiftSystemGroup, DesignSpace ds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("boolean ").append(getIsNextFieldInGroupMethodName(swiftSystemGroup, ds))
			.append("() {").append(lineSeparator);
		DataFormat format = swiftSystemGroup.getSectionFormat();
		for(int p = 0; p < format.getFieldCount(); p++) {
			DataField fld = format.getField(p);
			if(fld instanceof SwiftSystemGroup) {
				SwiftSystemGroup subSeq = (SwiftSystemGroup)fld;
				buffer.append("if(").append( getIsNextFieldInGroupMethodName(subSeq, ds)).append("()) {")
					.append(lineSeparator);
				buffer.append("return true;").append(lineSeparator);
				buffer.append("}").append(lineSeparator);
				buffer.append("else ").append(lineSeparator);
				if( ! subSeq.isOptional())
					break;
			}
			else if(fld instanceof SystemMessageField) {
				SystemMessageField systemMessageField = (SystemMessageField)fld;
				SystemFieldDef fieldDef = systemMessageField.getSystemFieldDef();
				buffer.append("if(textContent.isNextField(").append(getQuotedString(fieldDef.getTag(), true)).append(")) {")
					.append(lineSeparator);
				buffer.append("return true;").append(lineSeparator);
				buffer.append("}").append(lineSeparator);
				buffer.append("else ").append(lineSeparator);
				if( ! systemMessageField.isOptional())
					break;
			}
		}
		buffer.append(" return false;").append(lineSeparator);
		buffer.append("}").append(lineSeparator);
		return buffer;
	}
	
	/**
	 * Emits inline code for a group: its start predicate goes to otherMethods, and each match
	 * creates and adds a group element whose members are generated recursively into the same body.
	 * A repeating group loops until the predicate fails; a mandatory single group that does not
	 * start calls missingSystemGroup with the group name for both arguments.
	 */
	private StringBuffer generateSystemGroupCode(SwiftSystemGroup swiftSystemGroup, StringBuffer otherMethods, DesignSpace ds) throws CGException {
		String parentObjName = ds.getDataFormatObjectName(swiftSystemGroup.getParentFormat());
		DataFormat secFmt = swiftSystemGroup.getSectionFormat();
		StringBuffer buffer = new StringBuffer();
		buffer.append(ds.getSectionAccessDeclaration(parentObjName, swiftSystemGroup));
		otherMethods.append(generateIsNextFieldInGroup(swiftSystemGroup, ds));
		
		if(swiftSystemGroup.isRepeating()) {
			buffer.append("while(true) {").append(lineSeparator);
		}
		buffer.append("if (").append(getIsNextFieldInGroupMethodName(swiftSystemGroup, ds)).append("()) {")
				.append(lineSeparator);
		buffer.append(ds.getDataObjectCreation(secFmt));
		buffer.append(ds.getSectionElementAdd(swiftSystemGroup));
		buffer.append(generateSystemMessageCode(secFmt, otherMethods, ds));
		buffer.append("}").append(lineSeparator);
		if(swiftSystemGroup.isRepeating()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("break;").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		else if(! swiftSystemGroup.isOptional()) {
			buffer.append("else {").append(lineSeparator);
			buffer.append("missingSystemGroup(").append(getQuotedString(swiftSystemGroup.getName(), true)).append(",")
				.append(getQuotedString(swiftSystemGroup.getName(), true)).append(");").append(lineSeparator);
			buffer.append("}").append(lineSeparator);
		}
		if(swiftSystemGroup.isRepeating()) {
			buffer.append("}").append(lineSeparator);
		}
		buffer.append(ds.getSectionObjectName(swiftSystemGroup)).append(".assertConstraints();").append(lineSeparator);
		return buffer;
	}
	
	/**
	 * System field definitions go through the same option-format code as user fields, so several
	 * formats get the mark and reset retries; the object name from SwiftOutputWriterCG becomes
	 * objectName in the tokenizer calls.
	 */
	private static void parseFormattedSysField(SystemFieldDef systemFieldDef, SystemMessageField systemMessageField, StringBuffer buffer, DesignSpace ds) throws CGException {
		buffer.append(generateOptionCode(SwiftOutputWriterCG.getFieldObjectName((DataField)systemMessageField, ds), systemFieldDef, (DataField)systemMessageField, ds));
	}
}
