/*
 * Generates the Java source of an output mapping class that fills a header, data and trailer
 * record from a many-source normalized message. generateCode stores the rules in
 * currentMappingRules, which the formula context resolver reads later. generateCode0 writes the
 * package, the imports, a constructor and one mapXxxFields0 method per record part, then whatever
 * helper code was gathered in the JavaClass. Each method body is built by generateMapFields, which
 * recurses into sections and, when restrictMethodSize is set, splits long runs of fields into
 * inner classes. Field mappings go through generateMappingCode, which sends one-to-one rules to
 * direct copy code and formula rules to the inherited formula generator.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToExternalMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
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

public class ManyToExternalMappingRulesCG extends MappingRulesCG {

	protected static final Log log = LogFactory.getLog(ManyToExternalMappingRulesCG.class);
	
	/**
	 * Set for each generated method in generateMapFieldsMethod and read by the recursive
	 * generateMapFields calls, so it must be assigned before those calls start.
	 */
	private boolean restrictMethodSize = false;

	public boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException, CGException {
		// The element must be a ManyToExternalMappingRules or the cast fails; the stored reference
		// is what createFormulaContext later hands to its field resolver.
		currentMappingRules = (ManyToExternalMappingRules)elm;
		return super.generateCode(currentMappingRules, ds);
    }

	public void generateCode0(String ruleName, MappingRules mappingRules, NormalizedFormat nf, 
    		FieldsFormat fieldsFormat, DesignSpace ds, String fileName, String className, 
    		String packageName) 
				throws IOException, CGException
    {
		addMappingImportNamespaces(ruleName, nf, fieldsFormat, ds);

		readConfig(ds);
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        
        JavaClass generatedClass = new JavaClass(ds);
        
		StringBuffer imports = new StringBuffer();
		// Each record class is imported only when it lives in a named package, since Java cannot
		// import default-package classes.
		if (!JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat()))) {
			imports.append("import ").append(ds.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat())).append(";").append(lineSeparator);
		}
		if (!JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(fieldsFormat.getDataFormat()))) {
			imports.append("import ").append(ds.getPackageQualifiedClassName(fieldsFormat.getDataFormat())).append(";").append(lineSeparator);
		}
		if (!JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat()))) {
			imports.append("import ").append(ds.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat())).append(";").append(lineSeparator);
		}
		
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.handler.IOutputMapping;").append(lineSeparator);

		pw.println(imports);
        pw.println("public class " + className + " extends OutputMappingRules {");

    	//
    	// 1. Constructor
    	//
		String mappingRef = mappingRules.getMappingClass();
		// The mapping class reference is resolved through the language binding; when nothing is
		// bound, the generated constructor leaves customMappingClassName untouched.
		String mappingClass = (String)ds.getLanguageBinding(mappingRef);
    	StringBuffer consBuffer = new StringBuffer();
		consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);

		if (mappingClass != null) {
			consBuffer.append("super.customMappingClassName = ").append(getQuotedString(mappingClass, true)).append(";")
			.append(lineSeparator); 
		}

		MessageNormalizedFormat nfSrc = mappingRules.getSourceElement().getNormalizedFormat();
		StringBuffer intypesArray = DataFormatCG.createTypesArray(nfSrc, ds);
		StringBuffer insrcArgs = DataFormatCG.createArgumentNamesArray(nfSrc, ds);
		// The generated constructor passes the source message's argument names and types, both
		// built from the source element's normalized format, to prepareMultiSourceInputMetaInfo.
		consBuffer.append("prepareMultiSourceInputMetaInfo(").append(insrcArgs + ", " + intypesArray).append(");").append(lineSeparator);
		consBuffer.append("}").append(lineSeparator);
		
		//
    	// 2. Generate Methods
    	//
    	StringBuffer headerMappingMethod = generateMapFieldsMethod(mappingRules, fieldsFormat.getHeaderFormat(), nf, fieldsFormat,
    			"Header", generatedClass, ds);
    	// All three parts share one JavaClass, so helper members created while mapping the header,
    	// data and trailer all end up in the same generated class.
    	StringBuffer dataMappingMethod = generateMapFieldsMethod(mappingRules, fieldsFormat.getDataFormat(), nf, fieldsFormat,
    			"Data", generatedClass, ds);
    	StringBuffer trailerMappingMethod = generateMapFieldsMethod(mappingRules, fieldsFormat.getTrailerFormat(), nf, fieldsFormat,
    			"Trailer", generatedClass, ds);
		
		//
    	// 3. Output
    	//
    	pw.println(consBuffer);
    	pw.println(headerMappingMethod);
    	pw.println(dataMappingMethod);
    	pw.println(trailerMappingMethod);
    	
		pw.println();

        // Written only after all three methods are generated, because generating them is what
        // fills generatedClass; it goes inside the class body, before the final closing brace.
        generatedClass.write(pw);
        pw.println("}");
        pw.flush();
        pw.close();
    }
    
    protected StringBuffer generateMapFieldsMethod(MappingRules mappingRules, DataFormat dataFormat, DataFormat source,
    		FieldsFormat ff, String methodPrefix, GeneratedClass generatedClass,
			DesignSpace ds) throws CGException {
    	
    	String dataClassNameExact =
    		ds.getPackageQualifiedClassName(dataFormat);
    	
		StringBuffer codeBuffer = new StringBuffer();
		String nobjName = ds.getDataFormatObjectName(source);
		String dataObjName = ds.getDataFormatObjectName(dataFormat);
		String outputObjName = ds.getDataFormatObjectName(ff.getNormalizedFormat());
		String outClass = ds.getPackageQualifiedClassName(ff.getNormalizedFormat());
		// In the generated signature, obj is the normalized source, dobj the target record object
		// and arg2 the external output object. Each is cast below to the name and class the design
		// space assigns, so that generated field code can refer to them by those names.
		codeBuffer.append("public void map").append(methodPrefix).append("Fields0")
				.append("(final ").append("NormalizedObject obj")
				.append(", ").append("final ").append(" DataObject").append(" dobj")
				.append(", ").append("final ").append("ExternalObject arg2")
				.append(", TransformContext cxt")
				.append(") throws TransformException {").append(lineSeparator);
		
		codeBuffer.append("final ").append("DataObject").append(" ").append(nobjName)
				.append(" = (").append("DataObject").append(")obj;").append(lineSeparator);		
		codeBuffer.append("final ").append(outClass).append(" ").append(outputObjName)
				.append(" = (").append(outClass).append(")arg2;").append(lineSeparator);
		codeBuffer.append("final ").append(dataClassNameExact).append(" ").append(dataObjName)
		.append(" = (").append(dataClassNameExact).append(")dobj").append(";").append(lineSeparator);
		
		LocalVariables instanceVariables = new LocalVariables();
		// Decided once per record part from its total field count, before generateMapFields reads
		// it; a total above METHOD_BREAK_BLOCK makes the body split into inner classes.
		restrictMethodSize = dataFormat.getTotalFieldCount() > METHOD_BREAK_BLOCK;
		mappingRules.getDeepestMapping(dataFormat);
		// The top-level call passes null as the current mapped section, so no source section loop
		// encloses these fields yet.
		codeBuffer.append(
				generateMapFields(mappingRules, dataFormat, source, instanceVariables, 
				generatedClass, ds, null));
		// Default value code is added after all field and section mappings of this part.
		appendDefaultValuesCode(dataFormat, mappingRules, ds, codeBuffer);
		codeBuffer.append("}").append(lineSeparator);
		return codeBuffer;
	}

    /**
     * Emits the mapping statements for every enabled field of dataFormat, recursing into sections
     * with deeperSection as the source section whose loop now encloses the code. fieldsHandled
     * counts fields since the last inner-class break. On return, sectionFieldsHandled holds the
     * count of the first run before any break, or the whole count when no break happened, and the
     * caller adds it to its own counter.
     */
    protected StringBuffer generateMapFields(MappingRules mappingRules, DataFormat dataFormat, DataFormat source,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass,
			DesignSpace ds, DataFieldSection currentMappedSection) throws CGException {
		StringBuffer codeBuffer = new StringBuffer();
		int fldCount = dataFormat.getFieldCountAvailable();
		String dataObjName = ds.getDataFormatObjectName(dataFormat);
		
		int fieldsHandled = 0;				
		int fieldsHandledResetAt = 0;		
		boolean methodBreak = false;
        for (int i = 0; i < fldCount; i++) {
			DataField fld = dataFormat.getField(i);
			if (fld.isEnabled()) {
				// Example with METHOD_BREAK_BLOCK at 100 and 250 enabled fields: the first break
				// opens an inner class at the 101st field and records 100 in fieldsHandledResetAt.
				// The next break, at the 201st field, closes that inner class and opens another,
				// and the loop's end closes the last one.
				if (restrictMethodSize && fieldsHandled >= METHOD_BREAK_BLOCK) {
					if (methodBreak) {
						endInnerClass(codeBuffer);
					} else {
						fieldsHandledResetAt = fieldsHandled;
					}
					methodBreak = true;					
					startInnerClass(codeBuffer);
					
					fieldsHandled = 0;
				}
				if (fld instanceof DataFieldSection) {
					DataFieldSection section = (DataFieldSection)fld;
					DataFormat secFmt = section.getSectionFormat();
					DataFieldSection sectionMapping = null;
					// A one-to-one rule on a section names the source section it copies from; only
					// then is sectionMapping set, which later leaves out the empty-element
					// cleanup.
					MappingRule mappingRule = mappingRules.getMappingRule(section);
					if(mappingRule instanceof OneToOneMappingRule) {
						OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule)mappingRule;
						sectionMapping = (DataFieldSection)sectionMappingRule.getSourceField();
					}
					DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
					
					// When MappingRules.isParent(currentMappedSection, mappedSection) holds, the
					// generated code descends into the deeper source section. Otherwise the
					// mapping must be absent, the same section, or a parent of the current one,
					// and logassert reports any other combination.
					boolean parentMapped = MappingRules.isParent(currentMappedSection, mappedSection);
					if (!parentMapped) {
						logassert(
								currentMappedSection == null || 
								mappedSection == null || 
								currentMappedSection == mappedSection ||
								MappingRules.isParent(mappedSection, currentMappedSection),
								new StringBuilder("Incorrect mapping for ").append(section.getQualifiedName()).toString());
					}
					// deeperSection becomes the enclosing source section for the nested fields and
					// is handed to the recursive call below.
					DataFieldSection deeperSection = parentMapped ? mappedSection : currentMappedSection;
					
					// Each section gets its own variable scope, chained to the enclosing one.
					LocalVariables sectionVariables = new LocalVariables();
					sectionVariables.setParent(instanceVariables);
					
					if (mappedSection != null || 
							mappingRules.childHasMapping(section) ||
							mappingRule != null) { // Skip Unmapped Sections
						
						boolean sectionBreak = false;
						if (restrictMethodSize) {
							int sectionFieldCount = section.getSectionFormat().getTotalFieldCount();
							// Example with METHOD_BREAK_BLOCK at 100: 80 fields already handled
							// plus a 30-field section gives 110, so even this small section goes
							// into its own inner class.
							if (sectionFieldCount > METHOD_BREAK_BLOCK || (fieldsHandled + sectionFieldCount) > METHOD_BREAK_BLOCK) {
								sectionBreak = true;
							}
						}
						if (sectionBreak) {
							startInnerClassNoBrace(codeBuffer);
						}

						String dataObjSecName = ds.getSectionObjectName(section);
						String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
						codeBuffer.append("{").append("   // **** Mapping for ").append(section.getQualifiedName()).append(lineSeparator);
						codeBuffer.append(ds.getSectionAccessDeclaration(dataObjName, section));
						// The loop over source section elements opens here in the generated code
						// and is closed by generateSectionLoopEnd with the same pair of sections.
						codeBuffer.append(generateSectionLoop(
								currentMappedSection, mappedSection, ds));
						boolean customMapping = false;
						// customMapping takes the result of generateSectionMappingFormula; when it
						// is true, the object creation and the nested field mapping below are not
						// generated.
						if(mappingRule instanceof FormulaMappingRule) {
							FormulaMappingRule fRule = (FormulaMappingRule)mappingRule;
							customMapping =
									generateSectionMappingFormula(
											section, dataFormat, source, fRule, sectionVariables,
											generatedClass, ds, codeBuffer);								
						}
	
						if (!customMapping) {
							// A new section element is created and added before its fields are
							// mapped, so the nested field setters write into that element.
							codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
							codeBuffer.append(ds.getAddElementCode(secFmt));
							codeBuffer.append( 
									generateMapFields(mappingRules, secFmt,
											source, sectionVariables, generatedClass, ds, deeperSection));
							// When the section has no one-to-one source and isMandatorySection is
							// false, the generated code removes the element again if mapping left
							// it empty, so optional output sections keep no empty element.
							if(sectionMapping == null &&
								!isMandatorySection(section)) {
								codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty()) {").append(lineSeparator);
								codeBuffer.append(dataObjSecName).append(".removeLastElement();").append(lineSeparator);
								codeBuffer.append("}").append(lineSeparator);
								
								warnMappingCardinalityMismatch(section, currentMappedSection, deeperSection);
							}
							// Only formula rules get this extra closing brace; the non-formula
							// path opens no block beyond the one closed below.
							if(mappingRule instanceof FormulaMappingRule) {
								codeBuffer.append("}").append(lineSeparator);
							}
						}
	
						codeBuffer.append(generateSectionLoopEnd(
								currentMappedSection, mappedSection, ds));
						
						// After a section break, endInnerClass closes the block and fieldsHandled
						// is not raised, since the section went to its own inner class. Otherwise
						// the count left in sectionFieldsHandled by the recursive call is added.
						if (sectionBreak) {
							endInnerClass(codeBuffer);						
						} else {
							codeBuffer.append("}").append(lineSeparator);
							fieldsHandled += sectionFieldsHandled;
						}
					}
				} else {
					MappingRule rule = mappingRules.getMappingRule(fld);
					if (rule != null ) {
						// defValueCode starts empty for every plain field, so a direct one-to-one
						// copy reached from here gets no else branch.
						StringBuffer defValueCode = new StringBuffer();
						addCurrentDestinationFieldStatus(fld, codeBuffer, generatedClass, ds);
						generateMappingCode(fld, dataFormat, source, rule,
								instanceVariables,
								generatedClass, ds, codeBuffer, defValueCode);
					}
				}
			}
			
			// Disabled fields are counted too, so they still move the point of the next
			// inner-class break.
			fieldsHandled++;
		}
		
        // Closes the last inner class opened by a field-count break.
        if (methodBreak) {
			endInnerClass(codeBuffer);
        }
        
        //
        // Adjust the fields Handled
        //
        sectionFieldsHandled = (fieldsHandledResetAt > 0) ? fieldsHandledResetAt : fieldsHandled;

		return codeBuffer;
	}
    
	private void warnMappingCardinalityMismatch(DataFieldSection section, 
			DataFieldSection currentMappedSection, 
			DataFieldSection deeperSection) {
		if(!section.isRepeating()) {
			
		}		
	}

	protected void generateMappingCode(DataField fld, DataFormat dataFormat, DataFormat source,
			MappingRule rule, LocalVariables instanceVariables,
			GeneratedClass generatedClass, DesignSpace ds,
			StringBuffer code, StringBuffer defValueCode) throws CGException {
		// Only one-to-one and formula rules produce code; any other rule type emits nothing for
		// the field.
		if (rule instanceof OneToOneMappingRule) {
			generateOneToOneMapping(fld, dataFormat, source, (OneToOneMappingRule)rule,
					instanceVariables,
					generatedClass, ds, code, defValueCode);
		} else
		if (rule instanceof FormulaMappingRule) {
			FormulaMappingRule frule = (FormulaMappingRule)rule;
			// When toFormulaMappingRule returns a preprocessed formula, it is used in place of the
			// rule itself.
			FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
			if (preProcRule != null) {
				frule = preProcRule;
			}
			generateFormulaMapping(fld, dataFormat, source, frule,
					instanceVariables,
					generatedClass, ds, code, defValueCode, false);
		}
	}

	DataFormatCGContext createFormulaContext(DataField fld, 
			DataFormat dataFormat,
			DataFormat source,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass, DesignSpace ds) {
		// The resolver is bound to the rules stored by generateCode, the source format and the
		// root of the target format.
		DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(currentMappingRules, source, dataFormat.getRootFormat()) {
			@Override
			public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
				
				// A field inside a non-repeating message section is reached through that section:
				// the section's access name is resolved recursively, cast to the section's parent
				// format, and the section accessor is applied, so nested sections of this kind
				// chain their accessors. Any other field resolves to the object name of its parent
				// format, which is also returned if building the section accessor throws
				// CGException.
				DataFormat parentFormat = fld.getParentFormat();
				DataFieldSection parentSec = parentFormat.getParentSection();
				if(parentSec != null && parentSec.isNonRepeatingMessage()) {
					String parentFieldAccessName = getFieldAccessName(parentSec, fieldContext, designSpace);
					DataFormat secParentFormat = parentSec.getParentFormat();
					parentFieldAccessName = ds.encloseElementInCast(secParentFormat, parentFieldAccessName);
					try {
						return ds.getFieldAccessString(parentFieldAccessName, parentSec);
					} catch (CGException e) {
						e.printStackTrace(); // TODO proper handling of error using CG Exception
					}
				}
				return ds.getDataFormatObjectAccessName(parentFormat);
			}
		};
		DataFormatCGContext cxt = createFormulaContext(
				resolver, 
				generatedClass, ds);

		// The default field and the variable scope are set before initContext runs on the finished
		// context.
		cxt.setDefaultField(fld);
		cxt.setInstanceVariables(instanceVariables);
		initContext(cxt, ds);
		return cxt;
	}
	
	boolean generateSectionMappingFormula (
			DataFieldSection section, DataFormat dataFormat, 
			DataFormat source,
			FormulaMappingRule rule,
			LocalVariables instanceVariables, GeneratedClass generatedClass,
			DesignSpace ds, StringBuffer code
			) throws CGException {
		
		// Builds a context with the section as its default field and lets the inherited generator
		// emit the formula; its boolean result becomes customMapping in the caller.
		DataFormatCGContext cxt = createFormulaContext(section, dataFormat, source, instanceVariables, generatedClass, ds);
		return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
	}
		
	void generateFormulaMapping (
			DataField fld, 
			DataFormat dataFormat,
			DataFormat source,
			FormulaMappingRule rule, LocalVariables instanceVariables,
			GeneratedClass generatedClass,
			DesignSpace ds, StringBuffer code, StringBuffer defValueCode,
			boolean oneToOne) throws CGException {
		// Same context building as for sections, with the target field as default, then the
		// inherited formula generator writes into code.
		DataFormatCGContext cxt = createFormulaContext(fld, dataFormat, source, instanceVariables, generatedClass, ds);
		super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, oneToOne);
	}
	
	void generateOneToOneMapping (
			DataField fld, 
			DataFormat dataFormat,
			DataFormat source, 
			OneToOneMappingRule rule,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass,
			DesignSpace ds, StringBuffer code, StringBuffer defValueCode)
			throws CGException {
		DataField inputField = rule.getSourceField();
		// A one-to-one rule that converts to a formula is generated with oneToOne set to true into
		// a separate buffer, which is then appended; otherwise a plain copy is emitted.
		if (rule.toFormulaMappingRule() != null) {
			StringBuffer formulaCode = new StringBuffer();
			generateFormulaMapping(fld, dataFormat, source, rule.toFormulaMappingRule(), instanceVariables, generatedClass, ds, formulaCode, defValueCode, true);
			code.append(formulaCode);
		} else {
			generateOneToOneMapping(inputField, fld, code, defValueCode, ds);
		}
	}

	/**
	 * Emits a copy from the source field, read on its parent format object, into the destination
	 * field on its own parent object. A mandatory source under a non-weak mapping is copied
	 * unconditionally. An optional source or a weak mapping wraps the copy in a not-null check,
	 * followed by an else block holding defValueCode when that buffer has text.
	 */
	private void generateOneToOneMapping(DataField inputField, DataField destFld,
			StringBuffer code, StringBuffer defValueCode, DesignSpace ds)
			throws CGException {
		String nobjName = ds.getParentDataFormatObjectName(inputField);
		String fldAccessStr =
			ds.getFieldAccessString(nobjName, inputField);
		String fldIsNotNullStr =
			ds.getFieldIsNotNull(
				nobjName, 
				inputField);
		String fldSetStr =
			ds.getFieldSetString(ds.getParentDataFormatObjectName(destFld), destFld, fldAccessStr);
		if (!inputField.isOptional() && !isWeakMapping()) {
			code.append(fldSetStr).append(";").append(lineSeparator);
		} else {
			code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
			code.append(fldSetStr).append(";").append(lineSeparator);
			code.append("}").append(lineSeparator);
			if (defValueCode.length() > 0) {
				code.append(" else {").append(lineSeparator);
				code.append(defValueCode).append(lineSeparator);
				code.append("}").append(lineSeparator);
			}
		}
	}
	
}
