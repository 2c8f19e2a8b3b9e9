/*
 * Generates the Java source of an output mapping class: a subclass of the runtime
 * OutputMappingRules whose constructor may set a custom mapping class name, plus map methods for
 * the header, data and trailer formats. generateCode stores the rules in currentMappingRules,
 * which the formula resolver in createFormulaContext reads, so generation has to start there. Each
 * map method declares typed locals, then generateMapFields walks the destination format
 * recursively, emitting a block per mapped section and passing field rules to the one-to-one or
 * formula generators. When shouldRestrict allows, runs of fields are split into inner classes
 * according to a running size count.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.OutputMappingRules;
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

public class OutputMappingRulesCG extends MappingRulesCG {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");

    /**
     * Set by generateMapFieldsMethod from shouldRestrict and read at every recursion level of
     * generateMapFields for that format; the header, data and trailer methods each overwrite it in
     * turn.
     */
    private boolean restrictMethodSize = false;
	
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds)
		throws IOException, CGException {
		// Kept in the inherited field because createFormulaContext builds its field resolver from
		// it during the later generation steps.
		currentMappingRules = (OutputMappingRules) elm;
		return super.generateCode(currentMappingRules, ds);
	}
	
	@Override
    public void generateCode0(
		String ruleName,
		MappingRules mappingRules,
		NormalizedFormat nf,
		FieldsFormat fieldsFormat,
		DesignSpace ds,
		String fileName,
		String className,
		String packageName)
		throws IOException, CGException {
	    
	    addMappingImportNamespaces(ruleName, nf, fieldsFormat, ds);
	    readConfig(ds);
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		String nobjClass = ds.getPackageQualifiedClassName(nf);
		
		JavaClass generatedClass = new JavaClass(ds);
		
		// Imports are skipped for default-package classes, since Java cannot import a type from
		// the unnamed package.
		StringBuffer imports = new StringBuffer();
		if (!JavaCGHelper.isDefaultPackageClass(nobjClass)) {
			imports.append("import ").append(nobjClass).append(";").append(lineSeparator);
		}
		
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
		
		// The custom mapping class name is the design space's language binding for the rule's
		// mapping reference; without a binding the constructor only calls super.
		String mappingRef = mappingRules.getMappingClass();
		String mappingClass = (String) ds.getLanguageBinding(mappingRef);

		StringBuffer consBuffer = new StringBuffer();
		consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);
		if (mappingClass != null) {
			consBuffer.append("super.customMappingClassName = ");
			consBuffer.append(getQuotedString(mappingClass, true));
			consBuffer.append(";");
			consBuffer.append(lineSeparator);
		}
		consBuffer.append("}").append(lineSeparator);

		String headerFormatClass = ds.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat());
		String dataFormatClass = ds.getPackageQualifiedClassName(fieldsFormat.getDataFormat());
		String trailerFormatClass = ds.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat());
		
		
		// The three methods are built before the constructor is printed, and each may add members
		// to generatedClass, which is written once after all of them.
		StringBuffer headerMappingMethod = generateMapFieldsMethod(mappingRules,
				fieldsFormat.getHeaderFormat(), nf, fieldsFormat, "Header", nobjClass, generatedClass, ds); //$NON-NLS-1$
		StringBuffer dataMappingMethod = generateMapFieldsMethod(mappingRules,
				fieldsFormat.getDataFormat(), nf, fieldsFormat, "Data", nobjClass, generatedClass, ds); //$NON-NLS-1$
		StringBuffer trailerMappingMethod = generateMapFieldsMethod(mappingRules,
				fieldsFormat.getTrailerFormat(), nf, fieldsFormat, "Trailer", nobjClass, generatedClass, ds); //$NON-NLS-1$

		pw.println(consBuffer);
		pw.println(headerMappingMethod);
		pw.println(dataMappingMethod);
		pw.println(trailerMappingMethod);
		pw.println();
		// Helper members collected in generatedClass during the three method builds are written
		// inside the same class body, before its closing brace.
		generatedClass.write(pw);

		pw.println("}");
		
		pw.flush();
		pw.close();
	}

	/**
	 * Emits one map<prefix>Fields0(obj, dobj, arg2, cxt) method, for example mapDataFields0 for
	 * the prefix "Data": obj is cast to the source format class, arg2 to the output normalized
	 * format class and dobj to the destination format class.
	 */
	protected StringBuffer generateMapFieldsMethod(MappingRules mappingRules, DataFormat dataFormat, DataFormat source, FieldsFormat fieldsFormat, String methodPrefix,
			String nobjClass, GeneratedClass generatedClass, DesignSpace ds)
			throws CGException {
		
		String dataClassNameExact = ds.getPackageQualifiedClassName(dataFormat);
		
		StringBuffer codeBuffer = new StringBuffer();
		String nobjName = ds.getDataFormatObjectName(source);
		
		String dataObjName = ds.getDataFormatObjectName(dataFormat); 

		String outputObjName = ds.getDataFormatObjectName(fieldsFormat.getNormalizedFormat());
		String outClass = ds.getPackageQualifiedClassName(fieldsFormat.getNormalizedFormat());
		codeBuffer.append("public void map")
					.append(methodPrefix).append("Fields0")
					.append("(NormalizedObject obj, ")
					.append("DataObject").append(" dobj, ")
					.append("final ExternalObject arg2")
					.append(", TransformContext cxt")
					.append(") throws TransformException {")
					.append(lineSeparator);
		
		codeBuffer.append("final ").append(nobjClass).append(" ").append(nobjName)
		.append(" = (").append(nobjClass).append(")obj;").append(lineSeparator);
		codeBuffer.append("final ").append(outClass).append(" ").append(outputObjName)
			.append(" = (").append(outClass).append(")arg2;").append(lineSeparator);
		codeBuffer.append("final ").append(dataClassNameExact).append(" ").append(dataObjName)
			.append(" = (").append(dataClassNameExact).append(")dobj")
			.append(";").append(lineSeparator);
			
		LocalVariables instanceVariables = new LocalVariables();
		
		// Has to be set before generateMapFields runs, because that method reads it at every
		// nesting level of this format.
		restrictMethodSize = shouldRestrict(dataFormat); 
		codeBuffer.append(
				generateMapFields(mappingRules, dataFormat, source, instanceVariables, generatedClass, ds, null));
		
		// Default-value code follows all rule-driven mappings, still inside the method body.
		appendDefaultValuesCode(dataFormat, mappingRules, ds, codeBuffer);
		codeBuffer.append("}").append(lineSeparator);
		return codeBuffer;
	}


	/**
	 * Returns the mapping code for one format's enabled fields and reports its size count to the
	 * caller through the inherited sectionFieldsHandled field. A plain field with a rule counts 1
	 * plus its mapping complexity; a section adds the count left in sectionFieldsHandled plus its
	 * own complexity and 1. currentMappedSection is the source section the enclosing code iterates
	 * over, null at the top level.
	 */
	protected StringBuffer generateMapFields(MappingRules mappingRules,
												DataFormat dataFormat, DataFormat source, LocalVariables instanceVariables,
												GeneratedClass generatedClass,
												DesignSpace ds,
												DataFieldSection currentMappedSection)
	throws CGException {
		StringBuffer codeBuffer = new StringBuffer();
		int fldCount = dataFormat.getFieldCountAvailable();
		String dataObjName = ds.getDataFormatObjectName(dataFormat);
		int fieldsHandled = 0;
		int fieldsHandledResetAt = 0;
		boolean methodBreak = false;
		for (int i = 0; i < fldCount; i++) {
			DataField fld = dataFormat.getField(i);
			if (!fld.isEnabled()) {
				continue;
			}
			// With restriction on, once the running count reaches METHOD_BREAK_BLOCK the following
			// fields go into a new inner class, and a previously opened one is closed first. For
			// example, with a block of 10 and ten single-unit fields handled, the eleventh field
			// opens the first inner class and the count restarts at 0.
			if (restrictMethodSize && fieldsHandled >= METHOD_BREAK_BLOCK) {
			    if (methodBreak) {
			        endInnerClass(codeBuffer);
			    } else {
			        // On the first break only, a capped count is remembered to report to the
			        // caller instead of the count since the last break.
			        fieldsHandledResetAt = METHOD_BREAK_BLOCK - 1;
			    }
			    methodBreak = true;
			    startInnerClass(codeBuffer);
			    fieldsHandled = 0;
			}
			if (fld instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) fld;
				DataFormat secFmt = section.getSectionFormat();
				DataFieldSection sectionMapping = null;
				// A one-to-one rule on a section names the source section it copies; when one is
				// recorded, the empty-element removal below is skipped.
				MappingRule mappingRule = mappingRules.getMappingRule(section);
				if (mappingRule instanceof OneToOneMappingRule) {
				    OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule) mappingRule;
				    sectionMapping = (DataFieldSection) sectionMappingRule.getSourceField();
				}
				DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);

				// When the section's deepest mapped source lies below the currently iterated
				// source section, iteration moves down to it; otherwise the enclosing source
				// section stays current. Any other relation between two non-null sections is
				// reported through logassert as an incorrect mapping.
				boolean parentMapped = MappingRules.isParent(currentMappedSection, mappedSection);
				if (!parentMapped) {
				    logassert((currentMappedSection == null || mappedSection == null) || (currentMappedSection == mappedSection || MappingRules.isParent(mappedSection, currentMappedSection))
				            , "Incorrect mapping for " + section.getQualifiedName());
				}
				DataFieldSection deeperSection = (parentMapped) ? mappedSection : currentMappedSection;
				// Variables declared while mapping this section are scoped under the enclosing
				// variables.
				LocalVariables sectionVariables = new LocalVariables();
				sectionVariables.setParent(instanceVariables);
				// A section with no mapped source, no mapped child and no rule produces no code
				// and adds nothing to the count.
				if ((mappedSection != null) || (mappingRules.childHasMapping(section))
						|| (mappingRule != null)) {
				    StringBuffer innerMappingBuffer = new StringBuffer();
				    StringBuffer customMappingBuffer = new StringBuffer();
				    boolean customMapping = false;
				    if (mappingRule instanceof FormulaMappingRule) {
                        FormulaMappingRule fRule = (FormulaMappingRule) mappingRule;
                        // The formula is collected in its own buffer and emitted inside the section
                        // block. When it returns true it has produced the whole mapping, and the
                        // child fields are not generated.
                        customMapping = generateSectionMappingFormula(section, 
                                       dataFormat, 
                                       source, 
                                       fRule,
                                       sectionVariables,
                                       generatedClass,
                                       ds, customMappingBuffer);
                    }
				    if (!customMapping) {
				        // Besides returning the child code, the recursive call leaves its count in
				        // sectionFieldsHandled, which the next lines extend.
				        innerMappingBuffer = generateMapFields(mappingRules, secFmt, source, sectionVariables, generatedClass, ds, deeperSection);
				    }
				    sectionFieldsHandled += getMappingComplexity(fld, mappingRule);
					sectionFieldsHandled += 1;
					
					
					boolean sectionBreak = false;
					
					// The break is taken around the section itself when adding it would pass the
					// block; e.g. with a block of 10, 6 units already handled and a section
					// counting 5, 11 > 10, so the section is wrapped in its own inner class and
					// fieldsHandled stays at 6.
					if (restrictMethodSize && fieldsHandled + sectionFieldsHandled > METHOD_BREAK_BLOCK) {
					    sectionBreak = true;
					}
					
					if (sectionBreak) {
					    startInnerClassNoBrace(codeBuffer);
					}
					
					String dataObjSecName = ds.getSectionObjectName(section);
					String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
					
	                // Each section is a braced block, so the declarations made inside it are
	                // scoped to this section.
	                codeBuffer.append("{")
					        .append("   // **** Mapping for ").append(section.getQualifiedName()).append(lineSeparator);
					codeBuffer.append(ds.getSectionAccessDeclaration(dataObjName, section));
					// The loop emitted here depends on both the current and the mapped source
					// section; its closing code is emitted after the child mappings.
					codeBuffer.append(generateSectionLoop(currentMappedSection, mappedSection, ds));
					
					if (mappingRule instanceof FormulaMappingRule) {
                        FormulaMappingRule rule = (FormulaMappingRule) mappingRule;
						codeBuffer.append(customMappingBuffer);
                    }
					
					if (!customMapping) {
					    codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
					    codeBuffer.append(ds.getAddElementCode(secFmt));
					    codeBuffer.append(innerMappingBuffer);
					    // Without a one-to-one section copy, a non-mandatory element that received
					    // no values is removed again; a mandatory section keeps its element even
					    // when empty.
					    if (sectionMapping == null) {
					        if (!isMandatorySection(section)) {
					            // drop the element again when nothing was mapped into it
					            codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty()) {").append(lineSeparator);
					            codeBuffer.append(dataObjSecName).append(".removeLastElement();").append(lineSeparator);
					            codeBuffer.append("}").append(lineSeparator);
					            warnMappingCardinalityMismatch(section, currentMappedSection, deeperSection);
					        }
					    } 
					    // This brace is written only for a formula rule whose code did not produce
					    // the whole mapping; the one-to-one and rule-less cases add nothing here.
					    if (mappingRule instanceof FormulaMappingRule) {
	                        codeBuffer.append("}").append(lineSeparator);
	                    }
					}
					codeBuffer.append(generateSectionLoopEnd(currentMappedSection, mappedSection, ds));

					if (sectionBreak) {
					    endInnerClass(codeBuffer);
					} else {
    					codeBuffer.append("}").append(lineSeparator);
    					fieldsHandled += sectionFieldsHandled;
					}
				}
			} else {
			    // A plain field without a rule produces no code and counts nothing toward the
			    // block size.
			    MappingRule rule = mappingRules.getMappingRule(fld);
			    if (rule != null) {
			        fieldsHandled += 1;
			        fieldsHandled += getMappingComplexity(fld, rule);
			        StringBuffer defValueCode = new StringBuffer();
			        addCurrentDestinationFieldStatus(fld, codeBuffer, generatedClass, ds);
			        generateMappingCode(fld, 
			                dataFormat, 
			                source, 
			                rule,
			                instanceVariables,
			                generatedClass,
			                ds, codeBuffer, defValueCode);
			    }
			}
		}
		// Closes the inner class still open from the last break.
		if (methodBreak) {
		    endInnerClass(codeBuffer);
		}
		// After any break the caller gets METHOD_BREAK_BLOCK - 1 rather than the count since the
		// last break; e.g. with a block of 10 a broken section reports 9, which the caller then
		// raises by the section's complexity and 1.
		if (fieldsHandledResetAt > 0) {
		    sectionFieldsHandled = fieldsHandledResetAt;
		} else {
		    sectionFieldsHandled = fieldsHandled;
		}
		
		return codeBuffer;
	}

	private void warnMappingCardinalityMismatch(DataFieldSection section, DataFieldSection currentMappedSection, DataFieldSection deeperSection) {
	    if (!section.isRepeating()) {
	    }
    }

    /**
     * Dispatches on the rule type: one-to-one rules go to generateOneToOneMapping, and formula
     * rules go to generateFormulaMapping with oneToOne false, using the rule's preprocessed
     * formula when toFormulaMappingRule returns one. Other rule types emit nothing.
     */
    protected void generateMappingCode(
			DataField fld, 
			DataFormat dataFormat, 
			DataFormat source, 
			MappingRule rule,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass, 
			DesignSpace ds, StringBuffer code, StringBuffer defValueCode) throws CGException {
		if (rule instanceof OneToOneMappingRule) {
			generateOneToOneMapping(fld, 
			        dataFormat, source, (OneToOneMappingRule)rule, instanceVariables, generatedClass, ds, code, defValueCode);	
		}
		else if (rule instanceof FormulaMappingRule) {
		    FormulaMappingRule frule = (FormulaMappingRule) rule;
		    FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
		    if (preProcRule != null) {
		        frule = preProcRule;
		    }
            generateFormulaMapping(fld, 
                    dataFormat, 
                    source, frule, instanceVariables, generatedClass, ds, code, defValueCode, false);
		}
	}
	
	/**
	 * Builds the formula context for one destination field. The resolver names each referenced
	 * field by the object name of its parent format, and it is bound to currentMappingRules, so
	 * generateCode has to have set that field.
	 */
	DataFormatCGContext createFormulaContext(DataField fld, DataFormat dataFormat, DataFormat source, LocalVariables instanceVariables,
			GeneratedClass generatedClass, DesignSpace ds) {
	    DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(
	            currentMappingRules, source, dataFormat.getRootFormat()) {
	        @SuppressWarnings({ "synthetic-access" })
	        public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
	            return ds.getParentDataFormatObjectName(fld);
            }
	    };
		DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
		cxt.setDefaultField(fld);
		cxt.setInstanceVariables(instanceVariables);
		initContext(cxt, ds);
		return cxt;
	}
	
	/**
	 * Builds the context for the section and lets the inherited implementation write into code;
	 * the returned flag tells generateMapFields whether the child fields still need generating.
	 */
	boolean generateSectionMappingFormula(
			DataFieldSection section, 
			DataFormat dataFormat, 
			DataFormat source, 
			FormulaMappingRule rule,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass, 
			DesignSpace ds,
			StringBuffer code) throws CGException {
		DataFormatCGContext cxt = createFormulaContext(section, dataFormat, source, instanceVariables, generatedClass, ds);
	    return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
	}
	
    void generateFormulaMapping(
			DataField fld, 
			DataFormat dataFormat, 
			DataFormat source, 
			FormulaMappingRule rule,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass, 
			DesignSpace ds, StringBuffer code, StringBuffer defValueCode, boolean oneToOne) throws CGException {
		DataFormatCGContext cxt = createFormulaContext(fld, dataFormat, source, instanceVariables, generatedClass, ds);
	    super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, oneToOne);
	}
	
	void generateOneToOneMapping(
			DataField fld, 
			DataFormat dataFormat, 
			DataFormat source, 
			OneToOneMappingRule rule,
			LocalVariables instanceVariables,
			GeneratedClass generatedClass, 
			DesignSpace ds, StringBuffer code, StringBuffer defValueCode) throws CGException {
		DataField inputField = rule.getSourceField();
		// A one-to-one rule that converts to a formula is generated as that formula with oneToOne
		// true. The design space ignores null checks only for that call, and the finally block
		// resets this so that an exception does not leave it set for later fields.
		if (rule.toFormulaMappingRule() != null) {
		    StringBuffer formulaCode = new StringBuffer();
		    ds.ignoreNullCheck(true);
		    try {
                generateFormulaMapping(fld, dataFormat, source, 
                        rule.toFormulaMappingRule(), instanceVariables, generatedClass, ds, formulaCode, defValueCode, true);
            } finally {
                ds.ignoreNullCheck(false);
            }
		    // The formula output is collected in its own buffer and appended only after the flag
		    // has been reset.
		    code.append(formulaCode);
		    return;
		}
		generateOneToOneMapping(inputField, fld, code, defValueCode, ds);
	}

	/**
	 * Reads the source field through its parent object's name and writes it to the destination
	 * field through the destination's parent name. An optional source, or a weak mapping, is
	 * guarded by a not-null test, with the default-value code as the else branch when that code is
	 * non-empty; a required source is assigned directly.
	 */
	private void generateOneToOneMapping(DataField inputField, DataField destFld, StringBuffer code, StringBuffer defValueCode, DesignSpace ds) throws CGException {
		String nobjName = ds.getParentDataFormatObjectName(inputField);
		String fldAccessStr = ds.getFieldAccessString(nobjName, inputField);
		String fldIsNotNullStr = ds.getFieldIsNotNull(nobjName, inputField);
	    String fldSetStr = ds.getFieldSetString(ds.getParentDataFormatObjectName(destFld), destFld, fldAccessStr);
		
	    if (inputField.isOptional() || isWeakMapping()) {
			code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
			code.append(fldSetStr).append(";").append(lineSeparator);
			code.append("}").append(lineSeparator);
			if (defValueCode.length() > 0) {
			    code.append(" else {").append(lineSeparator);
			    code.append(defValueCode).append(lineSeparator);
			    code.append("}").append(lineSeparator);
			}
		} else {
			code.append(fldSetStr).append(";").append(lineSeparator);
		}
	}
}
