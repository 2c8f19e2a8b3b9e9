/*
 * Generates the Java source of a mapping-rules class that fills a destination normalized object
 * from a source one, then queues that file for packaging. generateCode derives the class and file
 * names and hands off to generateCode0, which writes imports, a constructor and a mapFields0
 * method whose body comes from generateMappingCode. That method walks the destination fields,
 * recursing into sections and dispatching single fields to the one-to-one or formula generators.
 * When restrictMethodSize is set, it splits the body into inner classes. Each recursive call
 * passes its field count back through sectionFieldsHandled, and currentMappingRules must be set
 * first so that formula contexts can reach the rules.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.PrintWriter;

public class NormalizedObjectMappingRulesCG extends BaseMappingRulesCG {
	static final Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");

    /**
     * Set in generateCode0 before any mapping code is generated; generateMappingCode reads it for
     * every enabled field and, when it is true, splits long bodies into inner classes.
     */
    private boolean restrictMethodSize;

	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException{

		NormalizedObjectMappingRules mappingRules = (NormalizedObjectMappingRules) elm;
		// Kept on the instance because createFormulaContext hands it to the field resolver; it
		// must be set before generateCode0 runs.
		currentMappingRules = mappingRules;

		NormalizedFormat nfDest = mappingRules.getDestinationNormalizedFormat();
        NormalizedFormat nfSrc  = mappingRules.getSourceNormalizedFormat();

		String ruleName = ds.getProperty("RULENAME");

		String className = getMappingRulesClassName(elm, ds);
		ds.setClassName("MappingRules", className);

		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		String fileName = className +".java";

		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		ds.getPackageName(internalMessageStr);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		// Writes the whole source file; the mapping CSV is prepared and the file queued for
		// packaging only after this returns.
		generateCode0(ruleName, mappingRules, nfSrc, nfDest, ds, fileName, className, packageName);

        prepareMappingCSV(ruleName, className, mappingRules, ds);

		ds.getPackagerContext().addGeneratedFile(fileName);

		// The pattern className*.class matches the outer class file and also nested class files
		// compiled from the same source, such as ClassName$1.class.
		ds.getPackagerContext().addPackagingCommand(ruleName,
			new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className+"*.class")));

		return true;
	}

    // / Class declaration, instance initialization code
    public void generateCode0(String ruleName, NormalizedObjectMappingRules mappingRules,
                       NormalizedFormat nfSrc, NormalizedFormat nfDest,
                       DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException{
        readConfig(ds);
        // Must be decided here, before generateMappingCode runs, because that method checks it on
        // every enabled field.
        this.restrictMethodSize = shouldRestrict(nfDest);
		addMappingImportNamespaces(ruleName, nfSrc, nfDest, ds);

		JavaClass generatedClass = new JavaClass(ds);
		PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        String nobjClassSrc = ds.getPackageQualifiedClassName(nfSrc);
        nobjClassSrc = ds.getPackageQualifiedClassName(nfSrc);
		String nobjClassDest = ds.getPackageQualifiedClassName(nfDest);
        nobjClassDest = ds.getPackageQualifiedClassName(nfDest);

		StringBuffer imports = new StringBuffer();

		// Java cannot import classes in the default package, so an import is written only for
		// classes that have a package.
		if( !JavaCGHelper.isDefaultPackageClass(nobjClassSrc)){
			imports.append("import ").append(nobjClassSrc).append(";").append(lineSeparator);
		}

		if( !JavaCGHelper.isDefaultPackageClass(nobjClassDest) ){
			imports.append("import ").append(nobjClassDest).append(";").append(lineSeparator);
		}

		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.handler.INormalizedObjectMapping;").append(lineSeparator);

		pw.println(imports);

		pw.println("public class " + className + " extends NormalizedObjectMappingRules {");

		StringBuffer consBuffer = new StringBuffer();
        String mappingClass = mappingRules.getMappingClass();
        consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);
		// A configured custom mapping class name is emitted as a quoted string literal assigned to
		// the runtime base class field; when there is none, the line is omitted.
		if(mappingClass != null){
			consBuffer.append("super.customMappingClassName = " + getQuotedString(mappingClass, true) + ";").append(lineSeparator);
		}
		consBuffer.append("}").append(lineSeparator); // / Constructor ends

		StringBuffer codeBuffer = new StringBuffer();
		LocalVariables instanceVariables = new LocalVariables();
		codeBuffer.append("protected void mapFields0(NormalizedObject objSrc, NormalizedObject objDest, TransformContext cxt").append(") throws TransformException {").append(lineSeparator);
		// Casts the untyped parameters into final locals named by getDataFormatObjectName, which
		// are the names the generated mapping statements refer to.
		codeBuffer.append("final ").append(nobjClassSrc).append(" ").append(ds.getDataFormatObjectName(nfSrc)).append(" = (").append(nobjClassSrc).append(")objSrc;").append(lineSeparator);
		codeBuffer.append("final ").append(nobjClassDest).append(" ").append(ds.getDataFormatObjectName(nfDest)).append(" = (").append(nobjClassDest).append(")objDest;").append(lineSeparator);

		// The top-level call passes null as the current mapped section, so there is no enclosing
		// mapped section at this level.
		StringBuffer mappingBuffer = generateMappingCode(mappingRules, nfDest, nfSrc, instanceVariables, generatedClass, ds, null);

		codeBuffer.append(mappingBuffer.toString()).append(lineSeparator);

		// generateMappingCode skips destination fields that have no rule; those fields get their
		// defaults here, after all mapped fields.
		appendDefaultValuesCode(nfDest, mappingRules, ds, codeBuffer);

		// End method
		codeBuffer.append("}").append(lineSeparator);

		// Output order is constructor, mapFields0, then the members collected in generatedClass
		// during generation, then the class's closing brace.
		pw.println(consBuffer);
		pw.println(codeBuffer);

		generatedClass.write(pw);

		pw.println();
		pw.println("}");

		pw.flush();
		pw.close();
    }

	/**
	 * Returns the statements that fill each enabled field of nfDest, recursing with secFmt as the
	 * destination for sections. fieldsHandled counts the cost emitted at this level. Before
	 * returning, it stores that count in sectionFieldsHandled for the caller, or
	 * METHOD_BREAK_BLOCK-1 if a method break happened here.
	 */
	public StringBuffer generateMappingCode(NormalizedObjectMappingRules mappingRules, NormalizedFormat nfDest, NormalizedFormat nfSrc,
	LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds, DataFieldSection currentMappedSection) throws IOException, CGException{
	    int fieldsHandled=0;
    	int fieldsHandledResetAt = 0;
		boolean methodBreak = false;

		StringBuffer codeBuffer = new StringBuffer();

		int fldCount = nfDest.getFieldCountAvailable();
		String nfObjName = ds.getDataFormatObjectName(nfDest);

		for(int i=0; i < fldCount; ++i){
			DataField fld = nfDest.getField(i);

			if(fld.isEnabled()){
			    // Once the running count reaches METHOD_BREAK_BLOCK, any open inner class is
			    // closed, a new one is started and counting restarts at zero; a run of fields
			    // costing 1 each therefore opens a new inner class every METHOD_BREAK_BLOCK
			    // fields.
			    if(restrictMethodSize && fieldsHandled >= METHOD_BREAK_BLOCK){
			        if(methodBreak){
			            endInnerClass(codeBuffer);
		            }
			        else {
			            // The first break fixes the count reported to the parent at one below the
			            // block size, however many fields follow.
			            fieldsHandledResetAt = METHOD_BREAK_BLOCK-1;
			        }
					methodBreak = true;
		            startInnerClass(codeBuffer);
		            fieldsHandled = 0;
				}
				if((Object)fld instanceof DataFieldSection){
					DataFieldSection section = (DataFieldSection)fld;
					NormalizedFormat secFmt = (NormalizedFormat)section.getSectionFormat();

					// find any child mappings.
					// If child has mapping, that needs to be executed inside the loop.

					DataFieldSection sectionMapping = null;
					// A one-to-one rule on the section itself names a source section.
					// sectionMapping is then non-null, which turns off the empty-element cleanup
					// for optional sections below.
					MappingRule mappingRule = mappingRules.getMappingRule(section);

					if( (Object)mappingRule instanceof OneToOneMappingRule ){
						OneToOneMappingRule sectionMappingRule	= (OneToOneMappingRule)(Object)mappingRule;
						sectionMapping							= (DataFieldSection)sectionMappingRule.getSourceField();
					}

					// getDeepestMapping gives the source section that drives the loop for this
					// destination section. The isParent test passes down whichever of it and the
					// enclosing mapped section is deeper.
					DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
					DataFieldSection deeperSection = mappedSection;
					if(BaseMappingRules.isParent(currentMappedSection, mappedSection)){
						// mappedSection is deeper. For generating loops.
						// code, we need just the mappedSection
						deeperSection = mappedSection;
					}
					else {
						deeperSection = currentMappedSection;
					}

					LocalVariables sectionVariables = new LocalVariables();
					sectionVariables.setParent(instanceVariables);

					// A section with no rule of its own, no deepest mapping and no mapped child
					// produces no code at all.
					if(mappedSection != null || mappingRules.childHasMapping(section) || mappingRule != null){
						String nfsecName = ds.getSectionObjectName(section);
						String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);

						String secTypeName = ds.getPackageQualifiedClassName(secFmt);

						StringBuffer innerMappingBuffer = new StringBuffer();
						StringBuffer customMappingBuffer = new StringBuffer();
						boolean customMapping=false;

						if( (Object)mappingRule instanceof FormulaMappingRule ){
							FormulaMappingRule fRule = (FormulaMappingRule)(Object)mappingRule;

							// A formula rule may write the section's code itself; when it returns
							// false, the fields are generated by the normal recursion instead.
							customMapping = generateSectionMappingFormula(section, nfDest, nfSrc, fRule, sectionVariables, generatedClass, ds, customMappingBuffer);
						}

						if(customMapping==false){
							innerMappingBuffer = generateMappingCode(
								mappingRules, secFmt, nfSrc, sectionVariables, generatedClass, ds, deeperSection);
						}

						// The recursive call has just set sectionFieldsHandled to the section's
						// own count; the section's complexity and 1 for the section itself are
						// added on top. For example, a child count of 4 with complexity 2 gives 7.
						sectionFieldsHandled += getMappingComplexity(fld, mappingRule);
						sectionFieldsHandled++;

						boolean sectionBreak = false;

						// If adding the section would push this level past METHOD_BREAK_BLOCK, the
						// section goes into its own inner class and its count is never added to
						// fieldsHandled. For example, fieldsHandled 3 plus a section of 7 breaks
						// whenever the block size is below 10.
						if(restrictMethodSize && ((fieldsHandled + sectionFieldsHandled)) > METHOD_BREAK_BLOCK){
							sectionBreak = true;
						}
						if(sectionBreak){
							startInnerClassNoBrace(codeBuffer);
						}
						codeBuffer.append("{").append("   // **** Mapping for ").append(section.getQualifiedName()).append(lineSeparator);
						// Inside a fresh brace scope, emits the destination section declaration
						// and then the source loop header; generateSectionLoopEnd emits the
						// matching loop end before the scope closes.
						codeBuffer.append(ds.getSectionAccessDeclaration(nfObjName, section));
						codeBuffer.append(generateSectionLoop(currentMappedSection, mappedSection, ds).toString());

						if((Object)mappingRule instanceof FormulaMappingRule ){
							FormulaMappingRule rule = (FormulaMappingRule)(Object)mappingRule;

							codeBuffer.append(customMappingBuffer);
						}

						if(customMapping==false){
							codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
							codeBuffer.append(ds.getAddElementCode(secFmt));

							codeBuffer.append(innerMappingBuffer);

							// An optional section that is mapped only through its children can end
							// up empty; the generated code then removes the element it just added.
							if(section.isOptional() && sectionMapping == null){
								codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty())").append(lineSeparator);
								codeBuffer.append(nfsecName+".removeLastElement();").append(lineSeparator);
							}

							if((Object)mappingRule instanceof FormulaMappingRule ){
								codeBuffer.append("}").append(lineSeparator);
							}
						}

						codeBuffer.append(generateSectionLoopEnd(currentMappedSection, mappedSection, ds).toString());

						// In the break case, endInnerClass closes the scope instead of a plain
						// brace.
						if(sectionBreak){
							endInnerClass(codeBuffer);
						}
						else {
							codeBuffer.append("}").append(lineSeparator);
							fieldsHandled += sectionFieldsHandled;
						}
					}
				}
				else {
					String secTypeName = ds.getLanguageType(fld).getName();
					StringBuffer defValueCode = new StringBuffer();

					MappingRule rule = mappingRules.getMappingRule(fld);
					// A field with a rule costs 1 plus its complexity, and a status update for the
					// current destination field is emitted before its assignment.
					if(rule != null){
						fieldsHandled++;
						fieldsHandled += getMappingComplexity(fld, rule);
						addCurrentDestinationFieldStatus(fld, codeBuffer, generatedClass, ds);

						// defValueCode is a fresh, empty buffer here, so the one-to-one generator
						// writes no else branch for fields handled by this loop.
						generateMappingCode(fld, nfDest, nfSrc, rule, instanceVariables, generatedClass, ds, codeBuffer, defValueCode);
					}
					// the else part is handled by appendDefaultValuesCode()
				}
			}
		}

		if(methodBreak){
			endInnerClass(codeBuffer);
		}

		sectionFieldsHandled = fieldsHandledResetAt > 0 ? fieldsHandledResetAt : fieldsHandled;

		return codeBuffer;
	}

	/**
	 * Dispatches on the rule type; a rule that is neither one-to-one nor formula emits nothing.
	 * For a formula rule, a non-null result of toFormulaMappingRule replaces the rule itself.
	 */
	void generateMappingCode(DataField fld, NormalizedFormat nfDest, NormalizedFormat nfSrc,  MappingRule rule,
		LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds,
		StringBuffer code, StringBuffer defValueCode) throws CGException{

		if( (Object)rule instanceof OneToOneMappingRule){
			generateOneToOneMapping(fld, nfSrc, (OneToOneMappingRule)(Object)rule,
					localVariables, generatedClass, ds, code, defValueCode);
		}
		else if( (Object)rule instanceof FormulaMappingRule){
			FormulaMappingRule frule = (FormulaMappingRule)(Object)rule;
			FormulaMappingRule preProcRule =  rule.toFormulaMappingRule();
			if(preProcRule != null){
				frule = preProcRule;
			}
			generateFormulaMapping(fld, nfDest, nfSrc, frule,
					localVariables, generatedClass, ds, code, defValueCode);
		}
	}

	/**
	 * The returned flag tells generateMappingCode whether the base class already wrote the
	 * section's code or normal recursive generation is still needed.
	 */
	boolean generateSectionMappingFormula(DataFieldSection section, NormalizedFormat nf, NormalizedFormat inputFormat, FormulaMappingRule rule,
		LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds,
		StringBuffer code) throws CGException{

		DataFormatCGContext cxt = createFormulaContext(section, nf, inputFormat, instanceVariables, generatedClass, ds);

		return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
	}

	/**
	 * nfSrc is the only input format. Every field reference resolves to the object name of the
	 * field's parent data format, and the field context is ignored. fld becomes the default field,
	 * and initContext runs last on the fully set context.
	 */
	DataFormatCGContext createFormulaContext(final DataField fld, NormalizedFormat nf, NormalizedFormat nfSrc, LocalVariables instanceVariables,
			GeneratedClass generatedClass, DesignSpace ds) {
		DataFormat[] inputFormats = new DataFormat[1];
		inputFormats[0] = nfSrc;
		DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(currentMappingRules, inputFormats, nf.getRootFormat()) {
			public String getFieldAccessName(DataField fld, final DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
				return ds.getParentDataFormatObjectName(fld);
			}
		};
		DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
		cxt.setDefaultField(fld);
		cxt.setInstanceVariables(instanceVariables);
		initContext(cxt, ds);
		return cxt;
	}

	/* Instead of accessing the fields of dest, must get access to setFields.
	 */
	void generateFormulaMapping(DataField fld, NormalizedFormat nfDest, NormalizedFormat nfSrc,  FormulaMappingRule rule,
                                LocalVariables instanceVariables,
		GeneratedClass generatedClass, DesignSpace ds,
		StringBuffer code, StringBuffer defValueCode) throws CGException{

		DataFormatCGContext cxt = createFormulaContext(fld, nfDest, nfSrc, instanceVariables, generatedClass, ds);

		super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, false);
	}

	/**
	 * If the rule converts to a formula, only the formula code for fld's root format is emitted.
	 * Otherwise a single assignment from the source field is written.
	 */
	void generateOneToOneMapping(DataField fld, NormalizedFormat nfSrc, OneToOneMappingRule rule,
		LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds,
		StringBuffer code, StringBuffer defValueCode) throws CGException{

		if(rule.toFormulaMappingRule() != null){
			StringBuffer formulaCode = new StringBuffer();

			generateFormulaMapping(fld, (NormalizedFormat)fld.getRootFormat(), nfSrc, rule.toFormulaMappingRule(), localVariables, generatedClass, ds, formulaCode, defValueCode);

			code.append(formulaCode.toString());
			return;
		}

		String nfObjName = ds.getParentDataFormatObjectName(fld);

		DataField inputField = rule.getSourceField();
		StringBuffer fldSetCode = new StringBuffer();
		String fldSetStr;
		String fldAccessStr = null;
		String inputDataFormatObjectName = ds.getParentDataFormatObjectName(inputField);

		// Deep containment check: when the source field is not inside nfSrc, fldAccessStr stays
		// null and getFieldSetString receives no access expression.
		if(nfSrc.contains(inputField, true)){
			fldAccessStr = ds.getFieldAccessString(inputDataFormatObjectName, inputField);
		}

		fldSetStr = ds.getFieldSetString(nfObjName, fld, fldAccessStr);

		String fldIsNotNullStr = ds.getFieldIsNotNull(inputDataFormatObjectName, inputField);


		// Optional source fields, and every field under a weak mapping, are assigned only when the
		// source value is not null. Any default value code goes into an else branch.
		if(inputField.isOptional() || isWeakMapping()){
			code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
			code.append(fldSetStr).append(";").append(lineSeparator);
			code.append("}").append(lineSeparator);

			if(defValueCode.length() > 0){
				code.append(" else {").append(lineSeparator);
				code.append(defValueCode.toString()).append(lineSeparator);
				code.append("}").append(lineSeparator);
			}
		}
		else {
			code.append(fldSetStr).append(";").append(lineSeparator);
		}
	}

}
