/*
 * Generates the Java source of a validator class for a fields format's header, data and trailer
 * validation rules. generateCode works out the class name, file path and packaging, and
 * generateCode0 adds facet-derived rules to the data rules for the length of one run.
 * generateCode0Impl then writes a constructor that registers namespace mappings and XPath
 * validations, followed by validateHeader0, validateData0 and validateTrailer0 methods. Each
 * method body comes from a recursive walk over the format's fields that turns every enabled rule
 * into an "if(!(condition)) { throwFieldInvalid(...) }" block, and each section becomes a loop
 * over its elements. The instance counters validationsHandled and sectionValidationsHandled,
 * together with METHOD_BREAK_BLOCK and restrictMethodSize, are shared across that recursion and
 * decide where generated code is split into immediately-run anonymous TransformRunnable blocks.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.regex.RegexTranslator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CGJava class to generate Java code for Validations.
 * <p>File Naming:  <p>
 * <pre>
 *  XXXFieldsValidationRules.java
 * </pre>
 * Where XXX is the external message class base name, followed by "_" and the
 * rule set name unless the rule set is "Default"
 */
public class FieldsValidationRulesCG extends DesignElementCG {

	/**
	 * Keyword for VALIDATION code
	 */
	public static final String VALIDATION_RULES = "ValidationRules";

	/**
	 * Suffix for the section loop variable name
	 */
	public static final String LOOP_SUFFIX = "Loop";

	/**
	 * Generate Java code.
	 *
	 * @param elm        - ValidationRules object
	 * @param ds the DesignSpace context to which Generated Java Code is being applied
	 * @return true if File is generated correctly.
	 * @exception com.ixnodor.transform.design.codegen.CGException an error has occurred
	 * @exception IOException if an input or output exception occurred
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException, CGException {
		// The element must be a FieldsValidationRules, or the cast throws ClassCastException. The
		// RULENAME property chooses both the package and the packaging command target below.
		FieldsValidationRules valRules = (FieldsValidationRules) elm;
		String ruleName = ds.getProperty("RULENAME");
		String className = getValidatorClassName(valRules, ds);
		// Registers the class name under the VALIDATION_RULES key in the design space so it can be
		// looked up by that key later.
		ds.setClassName(VALIDATION_RULES, className);
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		// The bare file name is turned into a full path under the working directory, following the
		// package's directory layout.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		generateCode0(valRules, ds, fileName, className, packageName);
		ds.getPackagerContext().addGeneratedFile(fileName);
		// The "className*.class" pattern also matches the anonymous TransformRunnable classes (for
		// example Name$1.class) that the generated methods may contain, so they are packed into
		// the same jar.
		ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
	 	return true;
	}

	/**
	 * Gets the name of the generated validator class.
	 * @param valRules validation rules whose name will be used for generating
	 * custom rules container.
	 * @return the validator class name
	 */
	public static String getValidatorClassName(FieldsValidationRules valRules, DesignSpace ds) {
		// Example: with base name "Order" and rule set "Strict", the class name is "Order_" plus
		// ds.toFieldName("Strict") plus "FieldsValidationRules". A rule set named "Default" gives
		// "OrderFieldsValidationRules".
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		String name = valRules.getName();
		// The comparison is case-sensitive and calls equals on the name, so the rule set name must
		// be non-null.
		if (!name.equals("Default")) {
			prefix = prefix + "_" + ds.toFieldName(name);
		}
		String className = prefix + "FieldsValidationRules";
		return className;
	}

	/**
	 * Wraps generateCode0Impl so that, when includeFacets() is true, the facet rules derived from
	 * the fields format and data format are part of the data rules only while the file is being
	 * written.
	 */
	public void generateCode0(FieldsValidationRules inputValRules, DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException {

		ValidationRules datarules = inputValRules.getDataValidationRules();
		if(includeFacets()){
			//add facets dynamically as additional field validations; they are removed again afterwards.
			ValidationRules moreRules = FacetValidationRulesGenerator.generateFieldValidations(inputValRules.getFieldsFormat(), datarules.getDataFormat(), ds);
			// addAllInternal and removeAll act on the live data rule set of the design model. The
			// finally block takes the generated facet rules out again even when generation throws,
			// so they never stay in the model.
			try{
				datarules.addAllInternal(moreRules);
				generateCode0Impl(inputValRules, ds, fileName, className, packageName);
			}finally{
				datarules.removeAll(moreRules);
			}
		}else{
			generateCode0Impl(inputValRules, ds, fileName, className, packageName);
		}
	}

	/**
	 * Hook that decides whether facet rules are added. It returns true here; a subclass that
	 * returns false skips FacetValidationRulesGenerator entirely.
	 */
	public boolean includeFacets(){
		return true;
	}
	
	/**
	 * Writes the whole class in a fixed order: package, imports, class line, constructor, the
	 * three validate methods, then the helper members collected in generatedClass, then the
	 * closing brace.
	 */
	void generateCode0Impl(FieldsValidationRules inputValRules, DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException {
		// The wildcard imports give the generated code access to runtime types such as
		// ExternalMessageValidationRules, DataObject and TransformException without qualifying
		// them.
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);

		// The formula contexts created while generating rule code add helper members to this
		// JavaClass, so it can only be written after all three validate methods have been
		// generated.
		JavaClass generatedClass = new JavaClass(ds);

		ValidationRules headerrules = inputValRules.getHeaderValidationRules();
		ValidationRules datarules = inputValRules.getDataValidationRules();
		ValidationRules trailerrules = inputValRules.getTrailerValidationRules();

		// Also registers the same class name under the "Validation" key, in addition to
		// VALIDATION_RULES.
		ds.setClassName("Validation", className);
		pw.println("public class "+className+" extends ExternalMessageValidationRules {");

		// The constructor is built in its own buffer so that namespace and XPath registrations can
		// be appended before it is closed at the brace below.
		StringBuffer consBuffer = new StringBuffer();
		consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);

		// Need to walk the tree and get all Validation Rules and generate XPath validations.
		// Need to emit constructor code for doing XPath validations.

		// Namespace mapping
		emitNamespaceMapping(headerrules, consBuffer);

		// XPath Validation addition
		generateXPathValidations(headerrules, generatedClass, ds, consBuffer);
		// Namespace mappings come only from the header rules' namespace manager and are emitted
		// first. The XPath registrations for header, data and trailer then follow in that order,
		// all inside the one constructor.
		generateXPathValidations(datarules, generatedClass, ds, consBuffer);
		generateXPathValidations(trailerrules, generatedClass, ds, consBuffer);

		// Closes the generated constructor. The class body stays open until the final brace is
		// printed.
		consBuffer.append("}").append(lineSeparator);
		pw.print(consBuffer);

		StringBuffer codeBuffer = null;
		FieldsFormat fieldsFormat = inputValRules.getFieldsFormat();

		// The header method receives only the header format, so its formulas can refer only to
		// header fields.
		codeBuffer = generateValidationCodeWithHeader(fieldsFormat, headerrules, new DataFormat[]{headerrules.getDataFormat()},headerrules.getDataFormat(), "Header",generatedClass,ds);
		pw.println(codeBuffer);

		// The data method receives the header and data formats as tempObj0 and tempObj1, so data
		// rules can also read header fields. Formula field resolution is rooted at formats[0], the
		// header.
		codeBuffer = generateValidationCodeWithHeader(fieldsFormat, datarules,new DataFormat[]{headerrules.getDataFormat(),datarules.getDataFormat()}, datarules.getDataFormat(), "Data",generatedClass,ds);
		pw.println(codeBuffer);

		// Like the header, the trailer method receives only its own format.
		codeBuffer = generateValidationCodeWithHeader(fieldsFormat, trailerrules, new DataFormat[]{trailerrules.getDataFormat()},trailerrules.getDataFormat(), "Trailer",generatedClass,ds);
		pw.println(codeBuffer);

		generatedClass.write(pw);

		pw.println();
		pw.println("}");
		// Flushing and closing here completes the file before generateCode records it as a
		// generated file.
		pw.flush();
		pw.close();
	}

	/**
	 * Generate full Validation method Code.
	 *
	 * @param messageStructure - FieldsFormat
	 * @param valRules - the ValidationRules to generate code for
	 * @return StringBuffer encapsulated with methodName and parameters
	 */
	public StringBuffer generateValidationCodeWithHeader(MessageStructure messageStructure,
			ValidationRules valRules, DataFormat[] formats, DataFormat nf, String suffix, GeneratedClass generatedClass, DesignSpace ds)
			throws CGException {
		// The method body is generated first, so its length can decide whether the cast lines are
		// emitted. The signature is inserted in front afterwards.
		StringBuffer validationRulesBuffer = new StringBuffer();
    	references = new HashSet();
		generateValidationCode(messageStructure, valRules, formats, nf, generatedClass, ds, validationRulesBuffer);

		StringBuffer casts = new StringBuffer();
		StringBuffer header = new StringBuffer();
		// Example: with suffix "Data" and two formats, the signature starts as "protected void
		// validateData0(DataObject tempObj0, DataObject tempObj1".
		header.append("protected void validate").append(suffix).append(0).append("(");
		boolean hasValidations = (validationRulesBuffer.length() > 0);
		// Every format becomes one untyped parameter, tempObj<i>, plus one final local of the
		// exact format class named by ds.getDataFormatObjectName. The generated rule code refers
		// to the locals by those names, and final lets the anonymous TransformRunnable blocks read
		// them.
		for(int i=0; i<formats.length; i++){
			String paramName = "tempObj" + i;
			String inputClassExact = ds.getPackageQualifiedClassName(formats[i]);
			String objName = ds.getDataFormatObjectName(formats[i]);
			if(i > 0){
				header.append(", ");
			}
			header.append("DataObject").append(" ").append(paramName);
			casts.append("final ").append(inputClassExact).append(" ").append(objName).append(" = (").append(inputClassExact).append(")").append(paramName).append(";").append(lineSeparator);
		}
		NormalizedFormat messageFormat = messageStructure.getNormalizedFormat();
		// When the message structure is not its own normalized format, the normalized format is
		// passed in as an extra final ExternalObject parameter named after its object name.
		if(messageStructure != messageFormat){
			String messageObjName = ds.getDataFormatObjectName(messageFormat);
			header.append(", final ExternalObject ").append(messageObjName);
		}
		header.append(") throws TransformException {").append(lineSeparator);

		// Cast lines are left out of an empty method, except when nf is a MessageNormalizedFormat,
		// whose method goes on to call executeXPathValidations.
		if(hasValidations || (nf instanceof MessageNormalizedFormat)){
			header.append(casts);
		}
		// Putting the signature and casts in front of the body yields one complete method text in
		// a single buffer.
		validationRulesBuffer.insert(0, header);
		String structureObjectName = getMessageStructureObjectName(messageStructure, ds);

		// executeXPathValidations is emitted only for a MessageNormalizedFormat or for the data
		// format of a FieldsFormat. A header or trailer format of a FieldsFormat therefore gets no
		// such call.
		if((nf instanceof MessageNormalizedFormat) || isData(nf)){
			validationRulesBuffer.append("executeXPathValidations(").append(structureObjectName).append(");").append(lineSeparator);
		}
		validationRulesBuffer.append("}").append(lineSeparator);
		return validationRulesBuffer;
	}

	/**
	 * Returns true only when nf is the very same object as its parent FieldsFormat's data format.
	 * The check uses identity, not equals, so a header or trailer format under the same parent
	 * gives false.
	 */
	private static boolean isData(DataFormat nf){
		IDesignElement parent = nf.getParent();
		if(parent instanceof FieldsFormat){
			FieldsFormat fieldsFormat = (FieldsFormat)parent;
			if(fieldsFormat.getDataFormat() == nf){
				return true;
			}
		}
		return false;
	}

	/**
	 * Walk through the Validation Rules and generate XPath evaluations
	 */
	void handleXPathValidations(ValidationRules rules,
			GeneratedClass generatedClass, DesignSpace ds, StringBuffer buffer)
			throws CGException {
		// Delegates to generateXPathValidations and discards its boolean result.
		generateXPathValidations(rules, generatedClass, ds, buffer);

	}

	/**
	 * Generate code for Namespace Mapping in the form of startNamespaceMapping(prefix, namespace).
	 * @param valRules
	 * @param validationRulesBuffer
	 */
	static void emitNamespaceMapping(ValidationRules valRules, StringBuffer validationRulesBuffer) {
		// Emits one startNamespaceMapping(prefix, namespace) statement per namespace, in the
		// manager's list order. An empty list emits nothing.
		NamespaceManager namespaceManager = valRules.getNamespaceManager();
		List namespaces = namespaceManager.getNamespaces();
		for(int i=0; i<namespaces.size(); i++){
			 NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
			 validationRulesBuffer.append("startNamespaceMapping(").append(getQuotedString(namespaceInfo.getPrefix(), true))
			 						.append(", ").append(getQuotedString(namespaceInfo.getNamespace(), true))
			 						.append(");").append(lineSeparator);
		 }
	}

	/**
	 * Walk through the Validation Rules and generate XPath Validations
	 * @param valRules
	 * @param generatedClass
	 * @param ds
	 * @param codeBuffer
	 * @return - true if there are XPath rules or else false
	 * @throws CGException
	 */
	public static boolean generateXPathValidations(ValidationRules valRules,
			GeneratedClass generatedClass, DesignSpace ds, StringBuffer codeBuffer)
			throws CGException {
		boolean hasRules=false;
		// Scans all applied validations but acts only on enabled XPATH rules. The per-field
		// generator emits no code for XPATH rules, so these rules exist only as constructor
		// registrations.
		List list = valRules.getAllAppliedValidations();
		for (int i = 0; i < list.size(); i++) {
			FieldValidationRule rule = (FieldValidationRule) list.get(i);
			if (rule.getRuleType() == ValidationType.XPATH && rule.isEnabled()) {
				addXPath(rule, valRules, generatedClass, ds, codeBuffer);
				hasRules = true;
			}
		}
		return hasRules;
	}

	/**
	 * Generate the addXPathValidation call for an XPath rule
	 * @param rule
	 */
	private static void addXPath(FieldValidationRule rule, ValidationRules valRules, GeneratedClass generatedClass, DesignSpace ds, StringBuffer code)
			throws CGException {
		// A rule with no target field is evaluated against the root context "/".
		DataField fld = rule.getAppliesTo();
		String formula = rule.getValidationRule();
		String onError = rule.getActionMessage();
		// A rule without an action message gets a default message such as "Rule R1 failed" for a
		// rule named R1. When a message is present, it is passed through StringUtils.rightStr and
		// leftStr on the double-quote character before use.
		if (onError != null) {
			onError = StringUtils.rightStr(onError, "\"");
			onError = StringUtils.leftStr(onError, "\"");
		} else {
			onError = "Rule " + rule.getName() + " failed";
		}
		String context = (fld == null) ? "/" : XPathDataFormatHelper.getXPath(fld, valRules.getNamespaceManager());
		// Argument order of the generated call: context path, expression, message, rule name,
		// error code, severity name, cascade flag. getQuotedStringWithNull is used only for the
		// context.
		code.append("addXPathValidation(").append(getQuotedStringWithNull(context, true)).append(",")
			.append(getQuotedString(formula, true)) .append(",")
			.append(getQuotedString(onError,true)) .append(",")
			.append(getQuotedString(rule.getName(), true)) .append(",")
			.append(getQuotedString(rule.getErrorCode(),true)) .append(",")
			.append(getQuotedString(rule.getSeverity().getName(),true)) .append(",")
			.append(rule.isCascade())
			.append(");").append(lineSeparator);
	}


	Set references = new HashSet();

	/**
	 * Generate code for all Required Validations
	 * @param messageStructure
	 * @param valRules
	 * @param formats
	 * @param nf
	 * @param generatedClass
	 * @param ds
	 * @param codeBuffer
	 * @throws CGException
	 */
	public void generateValidationCode(MessageStructure messageStructure,
			ValidationRules valRules, DataFormat[] formats, DataFormat nf, GeneratedClass generatedClass, DesignSpace ds,
			StringBuffer codeBuffer)
			throws CGException {
		// This method recurses for every section, so the caller's running count is saved here and
		// restored at the end. The nested count is handed back through sectionValidationsHandled
		// instead.
		int prevValidationsHandled = validationsHandled;
		validationsHandled = 0;
		if (nf.isRootFormat()) {
			// The split settings are computed only for the root format, and nested section calls
			// reuse them. Example: a design space block of 550 gives METHOD_BREAK_BLOCK 275, and
			// splitting is enabled once the total field count exceeds 55.
			METHOD_BREAK_BLOCK = ((JavaDesignSpaceImpl) ds).getMethodBreakBlock()/2;
			restrictMethodSize = (nf.getTotalFieldCount() > (METHOD_BREAK_BLOCK/5));

			// Reference formats always have their code broken into smaller methods.
			restrictMethodSize = (nf.isReference()) ? true : restrictMethodSize;
		}

		String objName = ds.getDataFormatObjectName(nf);
		int fldCount = nf.getFieldCountAvailable();
		// At the root, rules not bound to any field (fld null) are emitted before any field rules.
		if (nf.isRootFormat()) {
			// Generate the rules not bound to a field first
			generateValidationCode(messageStructure, formats, null, valRules,
					generatedClass, ds, codeBuffer);
		}
		boolean methodBreak = false;
		int validationResetAt = 0;
		for (int i = 0; i < fldCount; i++) {
			DataField fld = nf.getField(i);
			if (restrictMethodSize) {
				// Once the count reaches the block size, the method opens an anonymous
				// TransformRunnable whose run() is called on the spot, which keeps each generated
				// method body small. If a block is already open it is closed first. Otherwise the
				// count at this first break is kept in validationResetAt.
				if (validationsHandled >= METHOD_BREAK_BLOCK) {
					if (methodBreak) {
						codeBuffer.append("}").append(lineSeparator);
						codeBuffer.append("}.run();").append(lineSeparator);
					} else {
						validationResetAt = validationsHandled;
					}
					methodBreak = true;
					// This writes a comment into the generated code naming the format and the
					// count at the break. The toString() result is not used.
					codeBuffer
							.append("// Method code size problem. Break into smaller method  <")
							.append(nf.getQualifiedName()).append(">")
							.append(validationsHandled).toString();

					codeBuffer.append(lineSeparator);
					codeBuffer.append("new TransformRunnable() {").append(
							lineSeparator);
					codeBuffer
							.append("public void run() throws TransformException { ")
							.append(lineSeparator);
					// The counter restarts so the new block can take another METHOD_BREAK_BLOCK
					// validations before the next split.
					validationsHandled = 0;
				}
			}
			if (fld instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) fld;
				DataFormat secFmt = section.getSectionFormat();
				String secName = ds.getSectionObjectName(section);
				String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
				StringBuffer secCodeBuffer = new StringBuffer();
				// The section's own format is generated into a separate buffer. After the call,
				// sectionValidationsHandled holds that nested count, or the count reached before
				// its first break.
				generateValidationCode(messageStructure, valRules, formats, secFmt, generatedClass, ds, secCodeBuffer);

				StringBuffer sectionValidationBuffer = new StringBuffer();
				// Rules on the section field itself, minus the section-level ones, are emitted
				// inside the element loop, where the section format's object is bound to the
				// current element.
				generateValidationCode(messageStructure, formats, section, valRules,
						generatedClass, ds, sectionValidationBuffer);
				StringBuffer sectionLevelValidationBuffer = new StringBuffer();
				// Section-level rules (Mandatory, NotAllowed, MinOccurs, MaxOccurs on a section)
				// check the element count, so they are generated once outside the loop, against
				// the enclosing section.
				generateSectionValidationCode(messageStructure, formats, section, valRules,
						generatedClass, ds, sectionLevelValidationBuffer);

				if (sectionLevelValidationBuffer.length() > 0) {
					codeBuffer.append(sectionLevelValidationBuffer);
				}

				// No loop is written when nothing needs to run per element.
				if (secCodeBuffer.length() > 0
						|| sectionValidationBuffer.length() > 0) {
					boolean sectionBreak = false;
					// Example: with a block of 275, 200 validations so far and a section holding
					// 100, 300 exceeds 275, so the whole loop is wrapped in its own
					// TransformRunnable.
					if (restrictMethodSize) {
						if (sectionValidationsHandled > METHOD_BREAK_BLOCK
								|| (validationsHandled + sectionValidationsHandled) > METHOD_BREAK_BLOCK) {
							sectionBreak = true;
						}
					}
					if (sectionBreak) {
						codeBuffer
								.append(
										"// Method code size problem. Break into smaller method  <")
								.append(nf.getQualifiedName()).append(">")
								.append(sectionValidationsHandled).append(":")
								.append(validationsHandled).toString();

						codeBuffer.append(lineSeparator);
						codeBuffer.append("new TransformRunnable() { ")
								.append(lineSeparator);
						codeBuffer
								.append(
										"public void run() throws TransformException { ")
								.append(lineSeparator);
					}
					// Example: a suffix of "3" gives loop counter "secIt3Loop" and a final copy
					// "secIt3". The copy is needed because the loop counter changes, and only
					// final locals can be read from the anonymous classes.
					String tempIt = "secIt" + ds.getSectionUniqueSuffix(section);
					String tempItLoop = tempIt + LOOP_SUFFIX;
					String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
					// The field access expression is cast to DataObjectSection to get
					// getElementCount and getElement.
					String secAccessStr = "(DataObjectSection)" + ds.getFieldAccessString(objName, fld);
					codeBuffer.append("final ").append("DataObjectSection ")
							.append(secName).append(" = ")
							.append(secAccessStr).append(";").append(
									lineSeparator);

					codeBuffer.append("for(int ").append(tempItLoop).append(
							" =0; ").append(tempItLoop).append(" < ").append(
							secName).append(".getElementCount(); ")
							.append("++").append(tempItLoop).append(") { ")
							.append(lineSeparator);

					codeBuffer.append("final int ").append(tempIt).append(" = ")
							.append(tempItLoop).append(";").append(
									lineSeparator);
					// Each element is cast to the section format class and bound to the section
					// format's object name, which is the name the nested rule code was generated
					// against.
					codeBuffer.append("final ").append(sectionFormatClass)
							.append(" ").append(secDataFormatObjName).append(" = (")
							.append(sectionFormatClass).append(")").append(
									secName).append(".getElement(").append(
									tempIt).append(");").append(lineSeparator);
					if (sectionValidationBuffer.length() > 0) {
						codeBuffer.append(sectionValidationBuffer).append(
								lineSeparator);
					}

					if (secCodeBuffer.length() > 0) {
						codeBuffer.append(secCodeBuffer);
					}
					codeBuffer.append("}").append(lineSeparator); // loop

					// A section wrapped in its own runnable counts as only 5 toward the current
					// block. An unwrapped one adds its full count.
					if (sectionBreak) {
						codeBuffer.append("}").append(lineSeparator);
						codeBuffer.append("}.run();").append(lineSeparator);
						validationsHandled += 5;
					} else {
						validationsHandled += sectionValidationsHandled;
					}

				}
			} else {
				generateValidationCode(messageStructure, formats, fld, valRules, generatedClass,
						ds, codeBuffer);
			}
		}
		// Closes a runnable block that is still open after the last field.
		if (methodBreak) {
			codeBuffer.append("}").append(lineSeparator);
			codeBuffer.append("}.run();").append(lineSeparator);
		}
		// Reports the nested count to the calling level, then restores that level's own counter.
		// Example: breaks after 275 validations report 275, while no break reports the final
		// count.
		sectionValidationsHandled = (validationResetAt > 0) ? validationResetAt : validationsHandled;
		validationsHandled = prevValidationsHandled;
	}


	/**
	 * Fetches the rules bound to fld, where a null fld means rules not bound to a field. Returns
	 * early when there are none, and for a section drops the section-level rules because those are
	 * generated separately.
	 */
	private void generateValidationCode(
			MessageStructure messageStructure,
			DataFormat[] formats, DataField fld, ValidationRules valRules,
			GeneratedClass generatedClass, DesignSpace ds, StringBuffer methodCode)
			throws CGException {
		List rules = valRules.getAppliedFieldValidationRules(fld);
		if (rules.size() == 0) {
			return;
		}
		if (fld instanceof DataFieldSection) {
			rules = excludeSectionLevelRules(rules);
		}
		generateValidationCode(messageStructure, formats, fld, rules, valRules,
				generatedClass, ds, methodCode);
	}

	/**
	 * Emits only the section-level rules of a section field, passing the section's parent section
	 * as the field, so their code is placed and null-guarded at the enclosing level.
	 */
	private void generateSectionValidationCode(
			MessageStructure messageStructure,
			DataFormat[] formats, DataField fld, ValidationRules valRules,
			GeneratedClass generatedClass, DesignSpace ds, StringBuffer methodCode)
			throws CGException {
		List rules = valRules.getAppliedFieldValidationRules(fld);
		if (rules.size() > 0) {
			List sectionLevelRules = retainSectionLevelRules(rules);
			if (sectionLevelRules.size() > 0) {
				generateValidationCode(messageStructure, formats, fld.getParentSection(),
						sectionLevelRules, valRules, generatedClass,
						ds, methodCode);
			}
		}
	}

	/**
	 * Returns a new list without section-level rules (despite the local variable's name). An empty
	 * input list is returned as it is.
	 */
	private List excludeSectionLevelRules(List rules) {
		if (rules.size() > 0) {
			List sectionLevelRules = new ArrayList();
			for (int i = 0; i < rules.size(); i++) {
				FieldValidationRule fieldValidationRule = (FieldValidationRule) rules.get(i);
				if (!isSectionLevelRule(fieldValidationRule)) {
					sectionLevelRules.add(fieldValidationRule);
				}
			}
			return sectionLevelRules;
		}
		return rules;
	}

	/**
	 * The opposite filter to excludeSectionLevelRules: it keeps only section-level rules, and an
	 * empty input is returned unchanged.
	 */
	private List retainSectionLevelRules(List rules) {
		if (rules.size() > 0) {
			List sectionLevelRules = new ArrayList();
			for (int i = 0; i < rules.size(); i++) {
				FieldValidationRule fieldValidationRule = (FieldValidationRule) rules.get(i);
				if (isSectionLevelRule(fieldValidationRule)) {
					sectionLevelRules.add(fieldValidationRule);
				}
			}
			return sectionLevelRules;
		}
		return rules;
	}

	/**
	 * A rule is section-level only when its target is a DataFieldSection and its type is one of
	 * the four occurrence types. The same types on a plain field are not section-level.
	 */
	private boolean isSectionLevelRule(FieldValidationRule fieldValidationRule) {
		ValidationType ruleType = fieldValidationRule.getRuleType();
		if (fieldValidationRule.getAppliesTo() instanceof DataFieldSection
				&& (ruleType == ValidationType.Mandatory
					|| ruleType == ValidationType.NotAllowed
					|| ruleType == ValidationType.MinOccurs
					|| ruleType == ValidationType.MaxOccurs)) {
			return true;
		}
		return false;
	}


	/**
	 * Disabled and undefined rules are skipped. Every rule actually emitted increments
	 * validationsHandled, and that count drives the method splitting.
	 */
	private void generateValidationCode(
			MessageStructure messageStructure,
			DataFormat[] formats, DataField fld, List validations,
			ValidationRules valRules, GeneratedClass generatedClass,
			DesignSpace ds, StringBuffer methodCode)
			throws CGException {
		for (int i = 0; i < validations.size(); i++) {
			FieldValidationRule valRule = (FieldValidationRule) validations.get(i);
			if (valRule.isEnabled() && !valRule.isUndefinedRule() ) {
				generateValidationCode(messageStructure, formats, fld, valRule, valRules,
						generatedClass, ds, methodCode);
				validationsHandled ++;
			}
		}
	}

	/**
	 * Default block size, used until a root format call replaces it with half of the design
	 * space's method break block.
	 */
	int METHOD_BREAK_BLOCK = 275;
	private boolean restrictMethodSize = false;

	private int sectionValidationsHandled = 0;

	private int validationsHandled = 0;

	/**
	 * Generate the validation code for the rule
	 * @param messageStructure the message structure being validated
	 * @param formats the data formats available to the formulas
	 * @param fld the Field being validated, or null if the message level is being validated
	 * @param rule the rule to be validated
	 * @param valRules the parameter containing a collection of validation rules
	 * @param generatedClass
	 * @param ds
	 * @param methodCode
	 * @throws CGException
	 */
	private static void generateValidationCode(MessageStructure messageStructure,
			DataFormat[] formats, DataField fld,
			FieldValidationRule rule,
			ValidationRules valRules, GeneratedClass generatedClass,
			DesignSpace ds, StringBuffer methodCode)
			throws CGException {
		StringBuffer code = new StringBuffer();

		// The object name of the field's parent format, used for field access and null checks. It
		// is null for unbound rules.
		String objName = getParentObjectName(fld, ds);

		String ruleName = rule.getName();

		// The rule's index in the rule set gives formula default-field names unique suffixes such
		// as "Rule3" and "Action3".
		int valIndex = valRules.indexOf(rule);

		String customEX = null;

		String className = (fld == null)? null : fld.getQualifiedName();

		// customEX is set only for CUSTOM_CLASS_RULE_TYPE. It names the caught
		// FieldValidationException that the failure call passes on.
		customEX = rule.getRuleType() == FieldValidationRule.CUSTOM_CLASS_RULE_TYPE ? "customEx" : null;

		// For every non-XPath rule, a location call is emitted first, with field index -1 for
		// unbound rules. setCurrentRule is also emitted when basic info is enabled.
		boolean shouldGenerateInfo = rule.getRuleType() != ValidationType.XPATH;
		if (shouldGenerateInfo) {
			int fieldIndex = -1;
			if (fld != null) {
				DataFormat parentFormat = fld.getParentFormat();
				fieldIndex = parentFormat.getFieldIndex(fld);
			}
			generateLocationCall(ruleName, objName, fieldIndex, generatedClass, methodCode);
			if(ds.isGenerateBasicInfo()){
				methodCode.append("setCurrentRule(").append(getQuotedString(ruleName,true)).append(");").append(lineSeparator);
			}
		}


		// Default failure code built from the rule's own action message formula and error code.
		// Built-in rule types may replace it below.
		StringBuffer onError = generateOnValidationFailureCode(messageStructure, customEX, rule, fld, valIndex, rule.getActionMessageFormula(), rule.getErrorCode(), generatedClass, ds);

		String fieldName = fld == null ? null : fld.getName();
		String validationRule;
		boolean ignoreNullCheck = false;
		if (rule.getRuleType() == ValidationType.FORMULA) {
			generateFormulaValidation(messageStructure, rule.getValidationFormula(), formats, fld, fieldName, valIndex, generatedClass, ds, code, onError.toString());
		} else {
			validationRule = rule.getValidationRule();

			if (rule.getRuleType() == ValidationType.CUSTOM_CLASS) {
				StringBuffer customeCode = generateCustomValidation(validationRule, fld, ds, objName, onError.toString());
				code.append(customeCode);
			} else if (rule.getRuleType() == ValidationType.XPATH) {
				// XPath rules are added in the generated constructor
			} else {
				DataField appliesTo = rule.getAppliesTo();
				// Built-in rule types need a target field, either the one passed in or the rule's
				// appliesTo.
				if ((fld != null) || (appliesTo != null) ) {
					String formula = null;
					String action = null;
					String errorCode = null;

					// Handle all field related rules, guidelines etc here.
					String valuePrefix = (fld == null)? "" : "$value.";
					// Bound facets compare $value with a literal typed by the field's type, so
					// "10" on a numeric field gives a numeric comparison rather than a text one.
					if (rule.getRuleType() == ValidationType.MinInclusive) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(fld.getType(), validationRule);
						formula = "$value >= " + valueLiteral;
					} else if (rule.getRuleType() == ValidationType.MinExclusive) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(fld.getType(), validationRule);
						formula = "$value > " + valueLiteral;
					} else if (rule.getRuleType() == ValidationType.MaxInclusive) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(fld.getType(), validationRule);
						formula = "$value <= " + valueLiteral;
					} else if (rule.getRuleType() == ValidationType.MaxExclusive) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(fld.getType(), validationRule);
						formula = "$value < " + valueLiteral;
					} else if (rule.getRuleType() == ValidationType.Length) {
						// Length facets compare length($value) with the rule value converted as an
						// int literal. Each also gets a built-in message and error code.
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_INT_TYPE, validationRule);
						formula = "length($value) == " + valueLiteral;
						action = "format(" + getQuotedString("The allowed length of the field ''{0}'' is ''{1}''") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ", " + valueLiteral + ")";
						errorCode = "SRT142";
					} else if (rule.getRuleType() == ValidationType.MinLength) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_INT_TYPE, validationRule);
						formula = "length($value) >= " + valueLiteral;
						action = "format(" + getQuotedString("The minimum length of the field ''{0}'' is ''{1}''") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ", " + valueLiteral + ")" ;
						errorCode = "SRT141";
					} else if (rule.getRuleType() == ValidationType.MaxLength) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_INT_TYPE, validationRule);
						formula = "length($value) <= " + valueLiteral;
						action = "format(" + getQuotedString("The maximum length of the field ''{0}'' is ''{1}''") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ", " + valueLiteral + ")";
						errorCode = "SRT140";
					}  else if (rule.getRuleType() == ValidationType.MinOccurs) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_INT_TYPE, validationRule);
						formula = valuePrefix + rule.getAppliesTo().getMangledName() + ".$size >= " + valueLiteral;
						action = "format(" + getQuotedString("The number of elements in the section ''{0}'' should not be less than ''{1}''") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ", " + valueLiteral + ")";
						errorCode = "SRT301";
					} else if (rule.getRuleType() == ValidationType.MaxOccurs) {
						String valueLiteral = FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_INT_TYPE, validationRule);
						formula = valuePrefix + rule.getAppliesTo().getMangledName() + ".$size <= " + valueLiteral;
						action = "format(" + getQuotedString("The number of elements in the section ''{0}'' should not be more than ''{1}''") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ", " + valueLiteral + ")";
						errorCode = "SRT302";
					} else if (rule.getRuleType() == ValidationType.Mandatory) {
						if(appliesTo.isSection()){
							formula = valuePrefix + rule.getAppliesTo().getMangledName() + ".$size > 0";
						}else{
							formula = "$value.isNotNull()";
							ignoreNullCheck = true;
						}
						action = "format(" + getQuotedString("Field ''{0}'' is mandatory.") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ")";
						errorCode = "SRT129";
					} else if (rule.getRuleType() == ValidationType.NotAllowed) {
						if (appliesTo.isSection()) {
							formula = valuePrefix + rule.getAppliesTo().getMangledName() + ".$size == 0";
						} else {
							formula = "false";
						}
						action = "format(" + getQuotedString("Field ''{0}'' is not allowed.") + ", "
                                + getQuotedString(appliesTo.getQualifiedAliasName()) + ")";
						errorCode = "SRT139";
					} else if (rule.getRuleType() == ValidationType.NotUsed) {
						// NotUsed produces a check that never fails. BD and Guideline leave the
						// formula null, so no check code is generated.
						formula = "true";
					} else if (rule.getRuleType() == ValidationType.BD) {
						formula = null;
					} else if (rule.getRuleType() == ValidationType.Guideline) {
						formula = null; // No validation code generated
					} else if (rule.getRuleType() == ValidationType.Pattern) {
					    try {
					        // translate the pattern to a Java regex
                            String regexValue = RegexTranslator.translate(validationRule, false);
                            // Anchoring with ^ and $ requires the whole text of the value to
                            // match, not just part of it. If the pattern cannot be translated, the
                            // error is logged, the formula stays null and no check is emitted for
                            // the rule.
                            regexValue = "^" + regexValue + "$";
                            formula = "matches(" + getQuotedString(regexValue) + ", toText($value))";
                            action = "format(" + getQuotedString("The field ''{0}'' must match the pattern ''{1}'' Invalid value ''{2}''.")+ ", "
                                    + getQuotedString(fld.getName())+ ", "
                                    + getQuotedString(validationRule) + ", "
                                    + "$value" + ")";
                            errorCode = "SRT136";
                        } catch (RegexTranslator.RegexSyntaxException e) {
                            // just log the error and move on
                            log.error("Error in regex pattern " + validationRule + " for field "+ fld.getQualifiedName(), e);
                        }

					} else if (rule.getRuleType() == ValidationType.Enumeration) {
						// Example: values A and B give "In($value, litA, litB)", with each literal
						// typed by the field's type, and the message list text "A, B" in quotes.
						List enumValues = ValidationRules.toEnumValues(validationRule);
						StringBuffer codeBuffer = new StringBuffer();
						StringBuffer codes = new StringBuffer();
						codeBuffer.append("In($value, ");
						codes.append("\"");
						for(int c=0; c<enumValues.size(); c++) {
							String enumValue = (String) enumValues.get(c);
							if( c > 0){codeBuffer.append(", "); codes.append(", ");}
							codeBuffer.append(FacetValidationRulesGenerator.generateFormulaLiteral(fld.getType(), enumValue));

							codes.append(enumValue);
						}
						codeBuffer.append(")");
						codes.append("\"");
						formula = codeBuffer.toString();

						action = "format(" + FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_STRING_TYPE, "The field ''{0}'' must contain one of the following values: {1}. Invalid value ''{2}''") + ", "
									+ FacetValidationRulesGenerator.generateFormulaLiteral(DataTypeConstants.DESIGNER_STRING_TYPE, fld.getName()) + ", "
									+ codes.toString()  + ", " + "$value" + ")";
						errorCode = "SRT137";
					}

					// The built-in message is used only when the rule has no action message
					// formula of its own.
					Formula actionMessageFormula = getActionMessageFormula(rule, action);
					// The rule's error code wins unless a built-in code exists and the rule's code
					// equals its name. Example: rule "R1" with code "R1" and type MinLength gets
					// "SRT141", while code "E9" stays "E9".
					if(errorCode == null || !(rule.getErrorCode().equals(rule.getName()))){
						errorCode = rule.getErrorCode();
					}
					if (actionMessageFormula != null) {
						onError = generateOnValidationFailureCode(messageStructure, customEX, rule, fld, valIndex,
								actionMessageFormula, errorCode, generatedClass, ds);
					}
					// A null formula emits nothing for this rule, so no null guard is written
					// either.
					if (formula != null) {
						Formula formulaObj = new Formula(formula);
						generateFormulaValidation(messageStructure, formulaObj,
								formats, fld, fieldName, valIndex, generatedClass, ds,
								code, onError.toString());
					}
				}
			}
		}

		// The guard is added only for a field-bound rule whose field is optional, or when the
		// input is not assumed well-formed, and never for Mandatory on a plain field or for
		// sections.
		if (code.length() > 0) {
			boolean isNullCheck = fld != null && (!ignoreNullCheck)
					&& (fld.isOptional() // generate null check  if required
							|| !isAssumeInputWellFormed(valRules)) ;

			if(fld instanceof DataFieldSection){
				isNullCheck = false ; // null check applies to fields not to sections
			}
			if(isNullCheck){
				methodCode.append("if(").append(ds.getFieldIsNotNull(objName,fld)).append(") { ").append(lineSeparator);
			}
			methodCode.append(code);
			if(isNullCheck){
				methodCode.append("} ").append(lineSeparator);
			}
		}
	}

	/**
	 * Returns a formula built from the built-in action only when the rule's own message is missing
	 * or empty. A null result means the earlier failure code is kept.
	 */
	private static Formula getActionMessageFormula(FieldValidationRule rule, String action){
		Formula actionMessageFormula = rule.getActionMessageFormula();
		if ( (actionMessageFormula == null || actionMessageFormula.isEmpty()) &&
				action != null) {
			return new Formula(action);
		}
		return null;
	}

	private static boolean isAssumeInputWellFormed(ValidationRules valRules){
		return valRules.isAssumeInputWellFormed();
	}



	/**
	 * Builds the throwFieldInvalid statement, together with the message computation when a message
	 * formula is given.
	 */
	private static StringBuffer generateOnValidationFailureCode(MessageStructure messageStructure,
			String exceptionName, FieldValidationRule rule, DataField fld, int valIndex,
			Formula actionMessageFormula, String errorCode, GeneratedClass generatedClass, DesignSpace ds)
			throws CGException {

		String ruleName = rule.getName();
		String className = (fld == null)? null : fld.getQualifiedName();

		String objName = "null";

		// A section passes its section format's object and index -1. A plain field passes its
		// parent format's object and its position in it. An unbound rule passes "null" and -1.
		int fieldIndex = -1;
		if (fld != null) {
			if (fld instanceof DataFieldSection) {
				fieldIndex = -1;
				objName = ds.getDataFormatObjectName(((DataFieldSection) fld).getSectionFormat());
			} else {
				DataFormat parentFormat = fld.getParentFormat();
				fieldIndex = parentFormat.getFieldIndex(fld);
				objName = ds.getDataFormatObjectName(parentFormat);
			}
		}
		StringBuffer onError = new StringBuffer();
		// The message formula is compiled so that every piece except the last is a statement ended
		// by the context's terminator, and the last piece is the message expression passed as the
		// first argument.
		if ((actionMessageFormula != null) && (!actionMessageFormula.isEmpty())) {
			try {
				DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(rule.getRootFormat(),rule.getRootFormat(),null){

					public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
						return ds.getParentDataFormatObjectName(fld);
					}
				};
				DataFormatCGContext cxt = createFormulaContext(resolver,generatedClass, ds);
				initContext(cxt, messageStructure, fld, ds);
				cxt.setDefaultField(fld, "Action" + valIndex);
				String[] codeArray = cxt.generateFormulaMapping(actionMessageFormula
						.getPreprocessedFormula());
				int endIndex = codeArray.length - 1;
				for (int j = 0; j < endIndex; j++) {
					onError.append(codeArray[j]).append(
							cxt.getStatementLineTerminator(codeArray[j]));
				}
				String valueCode = codeArray[codeArray.length - 1];
				onError.append("throwFieldInvalid(");
				onError.append(valueCode).append(",");
				onError.append(getQuotedString(ruleName, true)).append(", ")
						.append(getQuotedString(errorCode,true)).append(", ")
						.append(getQuotedString(rule.getSeverity().getName(),true)).append(", ")
						.append(rule.isCascade()).append(", ")
						.append(objName).append(",").append(fieldIndex);
				onError.append(");").append(lineSeparator);
				return onError;
			} catch (FormulaException e) {
				log
						.error("Formula error in field validation '"
								+ (fld == null ? "" : fld.getName()) + "':"
								+ e.getMessage(), e);
				// Formula errors are logged and rethrown as CGException naming the formula text,
				// which stops code generation.
				throw new CGException("Error in formula '" + actionMessageFormula.getAsString() + "' - "
						+ e.getMessage());
			}
		} else {
			// Without a message formula, the caught custom exception (customEx) comes first when
			// there is one, followed by the rule name, code, severity, cascade flag, object and
			// index.
			onError.append("throwFieldInvalid(");
			if (exceptionName != null) {
				onError.append(exceptionName).append(",");
			}
			onError.append(getQuotedString(ruleName, true)).append(", ").append(
					getQuotedString(errorCode, true)).append(", ").append(
							getQuotedString(rule.getSeverity().getName(),true)).append(", ")
                    .append(rule.isCascade()).append(", ")
					.append(objName).append(",").append(fieldIndex).toString();
			onError.append(");").append(lineSeparator);
		}
		return onError;
	}

	/**
	 * Registers the "$this" variable and, for sections, the "$element" variable in the formula context.
	 * @param cxt
	 * @param messageStructure
	 * @param fld
	 * @param ds
	 */
	private static void initContext(DataFormatCGContext cxt, MessageStructure messageStructure, DataField fld, DesignSpace ds) {
		// $this is bound to the message structure's object. For a section, $element is bound to
		// the section format's object name, the same local the element loop declares.
		addVariableToContext(cxt, "$this", messageStructure, ds);
		// initialize element temporary variable for collection of elements
		if (fld instanceof DataFieldSection) {
			DataFieldSection dataFieldSection = (DataFieldSection) fld;
			DataFormat sectionFormat = dataFieldSection.getSectionFormat();
			String langName = ds.getDataFormatObjectName(sectionFormat);
			cxt.addTemporaryVariable("$element", sectionFormat, langName);
		}
	}
	/**
	 * Adds a formula variable bound to the message structure object.
	 * @param cxt
	 * @param fomulaAliasName
	 * @param messageStructure
	 * @param ds
	 */
	public static void addVariableToContext(DataFormatContext cxt,
			String fomulaAliasName, MessageStructure messageStructure,
			DesignSpace ds) {
		// The variable is bound to the object name of the message structure's normalized format,
		// which is the same name the validate methods use for it.
		ValidationRules.addVariableToContext(cxt, messageStructure, fomulaAliasName, getMessageStructureObjectName(messageStructure,ds) );
	}
	/**
	 * Gets the object name of the message structure's normalized format.
	 * @param messageStructure
	 * @param ds
	 */
	public static String getMessageStructureObjectName(
			MessageStructure messageStructure, DesignSpace ds) {
		return ds.getDataFormatObjectName(messageStructure.getNormalizedFormat());
	}


	/**
	 * Generate the XPath mapping code.
	 */
	private static void generateXPath(MessageStructure messageStructure,
				Formula formulaObj, DataFormat[] formats, DataField fld, String fieldName, int valIndex,
				ValidationRules valRules, GeneratedClass generatedClass,
				DesignSpace ds, StringBuffer code,
				String onError) throws CGException {

		// The condition becomes a runtime executeXPathValidation(structure, context, expression)
		// call, with context "/" for unbound rules, and is wrapped by embedConditionInIf.
		String formula = formulaObj.getAsString();
		String structureObjectName = getMessageStructureObjectName(messageStructure, ds);
		String context = (fld == null) ? "/" : XPathDataFormatHelper.getXPath(fld, valRules.getNamespaceManager());
		StringBuffer condition = new StringBuffer();
		condition.append("executeXPathValidation(").append(structureObjectName).append(",")
			.append(getQuotedStringWithNull(context, true)) .append(",")
			.append(getQuotedString(formula,true)) .append(")")
			.toString();
		embedConditionInIf(code, condition, onError);
	}


	/**
	 * Generate the Formula Mapping code
	 */
	private static void generateFormulaValidation(MessageStructure messageStructure,
				Formula formulaObj, DataFormat[] formats, DataField fld, String fldName, int valIndex,
				GeneratedClass generatedClass,
				DesignSpace ds, StringBuffer code,
				String onError) throws CGException {

		// A null or empty formula adds no code at all.
		if(formulaObj == null || formulaObj.isEmpty()) {return;}

		String formula = formulaObj.getPreprocessedFormula();

		// Field access resolves to each field's parent format object name. For the data method,
		// the root is formats[0], the header format.
		DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(formats[0],formats,null){

			public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
				return ds.getParentDataFormatObjectName(fld);
			}
		};
		DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
		initContext(cxt, messageStructure, fld, ds);
		cxt.setDefaultField(fld, "Rule" + valIndex);

		try {
			// The last array element is the boolean condition, and the earlier elements are setup
			// statements emitted before the if.
			String[] codeArray = cxt.generateCode(formula);
			int endIndex = codeArray.length - 1;
			for (int i = 0; i < endIndex; i++) {
				code.append(codeArray[i]).append(
						cxt.getStatementLineTerminator(codeArray[i]));
			}
			String formulaCode = codeArray[codeArray.length - 1];
		 	embedConditionInIf(code, new StringBuffer(formulaCode), onError);
		} catch (FormulaException e) {
			log.error("Formula error ", e);
			throw new CGException("Error in formula '" + formula + "' - "
					+ e.getMessage());
		} catch (Exception e) {
			log.error("Formula error ", e);
			throw new CGException("Error in formula '" + formula + "' - "
					+ e.getMessage());
		}
	}


	/**
	 * Generate the custom validation code for a custom class rule, or null if no class is given.
	 */
	private static StringBuffer generateCustomValidation(String validationClass, DataField fld,
				DesignSpace ds, String objName, String onError)
				throws CGException {
		// When no class name is given, null is returned.
		if ((validationClass != null) && (validationClass.length() > 0)) {
			String validationClassRef = validationClass;
			// The rule text is a reference that the design space maps to the class name used at
			// runtime.
			validationClass = (String) ds.getLanguageBinding(validationClassRef);

			StringBuffer valBuffer = new StringBuffer();
			String fieldValue = null;
			String fieldName = null;
			if (fld != null) {
				// The field value is boxed with primitiveToObject so that customValidation
				// receives an object even for primitive-typed fields.
				fieldValue = ds.primitiveToObject(ds.getFieldAccessString(objName, fld), ds.getLanguageType(fld.getType()));
				fieldName = fld == null ? null : fld.getName();
			}

			valBuffer.append(generateCustomValidation(validationClass, fieldValue, fieldName, objName, onError));
			return valBuffer;
		} else {
			return null;
		}
	}

	private static String getObjectName(DataFormat df,
			DesignSpace ds) {
		if (df != null) {
			return ds.getDataFormatObjectName(df);
		} else {
			return null;
		}
	}

	private static String getParentObjectName(DataField fld, DesignSpace ds) {
		if (fld != null) {
			return getObjectName(fld.getParentFormat(), ds);
		} else {
			return null;
		}
	}

	/**
	 * Generate the custom validation code
	 */
	private static String generateCustomValidation(String customClassName, String fldValue,
				String fldName, String dataObjName, String onError) {

		// The customValidation call is wrapped in a try block. A FieldValidationException is
		// caught as customEx and the failure code runs, which can pass customEx on.
		StringBuffer customClassInvoker = new StringBuffer();
		String fieldNameStr = (fldName == null) ? "null" : getQuotedString(fldName,true).toString();

		customClassInvoker.append("try { ").append(lineSeparator);
		customClassInvoker.append("customValidation(")
			.append("") .append(getQuotedString(customClassName, true)) .append("")
			.append(",")
			.append(fldValue)
			.append(",")
			.append(fieldNameStr)
			.append(",")
			.append(dataObjName)
			.append(");").append(lineSeparator);

		customClassInvoker.append("} ").append(lineSeparator);
		customClassInvoker.append("catch(FieldValidationException customEx) {").append(lineSeparator);
		customClassInvoker.append(onError);
		customClassInvoker.append("} ").append(lineSeparator);
		return  customClassInvoker.toString();
	}

	/**
	 * Example: condition "x > 0" gives "if(!( x > 0) ) { <onError> }", so the failure code runs
	 * only when the condition is false.
	 */
	private static void embedConditionInIf(StringBuffer code, StringBuffer condition, String onError) {
		code.append("if(!( ").append(condition).append(") ) { ").append(lineSeparator);
		code.append(onError) ;
		code.append("}").append(lineSeparator);
	}



	/**
	 * Generate the formula value intialization code
	 */
	public static String[]  generateFormulaCondition(String formula,
			DataFormat fmt, String fldName, GeneratedClass generatedClass,
			DesignSpace ds) throws CGException {
		// A null or blank formula returns null rather than an empty array. Otherwise the last
		// element of the result is the condition expression.
		if (formula == null) {
			return null;
		}
		formula = formula.trim();
		if (formula.length() == 0) {
			return null;
		}

		// Field resolution is rooted at the root of fmt. Unlike rule generation, no $this or
		// $element variables are registered here.
		DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(fmt.getRootFormat(),fmt.getRootFormat(),null){

			public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
				return ds.getParentDataFormatObjectName(fld);
			}
		};
		DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
		try {
			String[] codeArray = cxt.generateCode(formula);
			return codeArray;
		} catch (FormulaException e) {
			log.error("Formula error ", e);
			throw new CGException("Error in formula '" + formula + "' - "
					+ e.getMessage());
		}
    }


}
