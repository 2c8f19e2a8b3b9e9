/*
 * Generates the Java source of an input mapping class that copies values from an external input
 * object, split into header, data and trailer parts, into a normalized object. generateCode0
 * writes the package, imports, constructor and a mapFields0 method whose body comes from
 * generateMappingCode. That method walks the normalized format's fields, recursing into sections
 * and passing each mapped field to one-to-one or formula generation. Formula code is built through
 * a context whose resolver knows all three input formats. When method size is restricted, runs of
 * mapped fields are wrapped in inner classes so that no single generated block grows past a fixed
 * field budget.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.IOException;
import java.io.PrintWriter;

public class InputMappingRulesCG extends MappingRulesCG
{
	
	/**
	 * Set per generated file by generateCode0 from shouldRestrict and read by generateMappingCode.
	 * Because it starts as false, a direct call to the public generateMappingCode that is not made
	 * through generateCode0 does not split the output.
	 */
	private boolean restrictMethodSize = false;

	@Override
	public void generateCode0( String ruleName , MappingRules mappingRules ,
		NormalizedFormat nf , FieldsFormat inputFieldsFormat ,
		DesignSpace ds , String fileName , String className , String packageName )
		throws IOException , CGException
	{
		addMappingImportNamespaces(ruleName, nf , inputFieldsFormat , ds );
		JavaClass generatedClass = new JavaClass( ds );


		// Must be assigned before readConfig and before any formula context is built, because the
		// resolver in createFormulaContext is constructed from currentMappingRules.
		currentMappingRules = mappingRules;
		readConfig( ds );
		
		PrintWriter printWriter = createPrintWriter( fileName );

		//	package name
		printWriter.println( JavaCGHelper.getPackageDirective( packageName ) );
		String nobjClass = ds.getPackageQualifiedClassName( nf );

		//	imports
		StringBuffer imports = new StringBuffer();
		// The normalized class, and each of the header, data and trailer classes below, is
		// imported only when it lives outside the default package, since a default-package class
		// cannot be imported.
		if ( ! JavaCGHelper.isDefaultPackageClass(nobjClass)) {
		    imports.append( "import " ).append( nobjClass ).append( ";" ).append( lineSeparator );
		}
		if ( ! JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(inputFieldsFormat.getHeaderFormat()))) {
		    imports.append( "import " ).append( ds.getPackageQualifiedClassName(inputFieldsFormat.getHeaderFormat())).append( ";" ).append( lineSeparator );
		}
        if ( ! JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(inputFieldsFormat.getDataFormat()))) {
            imports.append( "import " ).append( ds.getPackageQualifiedClassName(inputFieldsFormat.getDataFormat())).append( ";" ).append( lineSeparator );
        }
        if ( ! JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(inputFieldsFormat.getTrailerFormat()))) {
            imports.append( "import " ).append( ds.getPackageQualifiedClassName(inputFieldsFormat.getTrailerFormat())).append( ";" ).append( lineSeparator );
        }
        imports.append( "import com.ixnodor.transform.runtime.*;" ).append( lineSeparator );
		imports.append( "import java.io.*;").append( lineSeparator );
		imports.append( "import com.ixnodor.transform.runtime.handler.IInputMapping;").append( lineSeparator );

		printWriter.println( imports );

		//	class declaration
		printWriter.println( "public class " + className + " extends InputMappingRules {" );

		StringBuffer consBuffer = new StringBuffer();
		String mappingRef = mappingRules.getMappingClass();
		// The mapping class reference is resolved to a language binding. The generated constructor
		// records it as customMappingClassName only when the binding is found. When it is null,
		// the superclass keeps its own value.
		String mappingClass = (String)ds.getLanguageBinding( mappingRef );
		consBuffer.append( "public " ).append(className).append( "(AbstractServiceElement serviceElement) {" ).append( lineSeparator );
        consBuffer.append("super(serviceElement);").append( lineSeparator);
		if ( mappingClass != null ) {
		    consBuffer.append( "super.customMappingClassName = " ).append( getQuotedString( mappingClass,true) ).append( ";" ).append( lineSeparator);
		}
		consBuffer.append( "}" ).append( lineSeparator );

		// mapFields0 signature
		StringBuffer codeBuffer = new StringBuffer();

		// The input object's variable name and class come from the source element's normalized
		// format. The generated mapFields0 casts its ExternalObject argument to this class before
		// any field is read.
		String inobjName = ds.getDataFormatObjectName(mappingRules.getSourceElement().getNormalizedFormat());
		String inClass = ds.getPackageQualifiedClassName(mappingRules.getSourceElement().getNormalizedFormat());
		codeBuffer.append( "protected void mapFields0(final ExternalObject arg1" ).append(
				" , NormalizedObject obj, TransformContext cxt" ).append(
				") throws TransformException {" ).append( lineSeparator );

        String nheaderClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getHeaderFormat());
        String nDataClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getDataFormat());
        String nTrailerClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getTrailerFormat());
        codeBuffer.append( "final " ).append( inClass ).append( " " ).append( inobjName ).append( " = (" ).append( inClass ).append( ")arg1;" ).append( lineSeparator );
        codeBuffer.append( "final " ).append( nobjClass ).append( " " ).append( ds.getDataFormatObjectName(nf)).append( " = (" ).append( nobjClass ).append(")obj;" ).append(lineSeparator);
        // Header, data and trailer are pulled from the cast input object through getHeader,
        // getData and getTrailer, and declared final under their data format object names. These
        // declarations let the generated field accesses and inner classes refer to them.
        codeBuffer.append( "final " ).append( nheaderClass ).append( " " ).append( ds.getDataFormatObjectName(inputFieldsFormat.getHeaderFormat())).append( " = (" ).append( nheaderClass ).append(")(" ).append(inobjName).append(".getHeader());" ).append(lineSeparator);
        codeBuffer.append( "final " ).append( nDataClass ).append( " " ).append( ds.getDataFormatObjectName(inputFieldsFormat.getDataFormat())).append( " = (" ).append( nDataClass ).append(")(" ).append(inobjName).append(".getData());" ).append(lineSeparator);
        codeBuffer.append( "final " ).append( nTrailerClass ).append( " " ).append( ds.getDataFormatObjectName(inputFieldsFormat.getTrailerFormat())).append( " = (" ).append( nTrailerClass ).append(")(" ).append(inobjName).append(".getTrailer());" ).append(lineSeparator);
        

		LocalVariables instanceVariables = new LocalVariables();
		// Decided before the walk starts, because generateMappingCode checks it on every enabled
		// field and in every recursive section call.
		restrictMethodSize = shouldRestrict( nf );
		StringBuffer mappingBuffer = generateMappingCode( (InputMappingRules) mappingRules , nf , inputFieldsFormat,
				instanceVariables , generatedClass , ds , null );
		codeBuffer.append( mappingBuffer ).append( lineSeparator );

		
		// Default-value code is appended after all mapping code, inside the same mapFields0 body
		// and before its closing brace.
		appendDefaultValuesCode(nf, mappingRules, ds, codeBuffer);

		codeBuffer.append("}").append(lineSeparator);

		printWriter.println( consBuffer );
		printWriter.println( codeBuffer );
		printWriter.println();

		// generate global variables and methods
		generatedClass.write( printWriter );
		
		printWriter.println( "}" );
		printWriter.flush();
		printWriter.close();
	}

	/**
	 * Builds the mapping statements for one normalized format and recurses into its sections. On
	 * return it leaves the block size in sectionFieldsHandled for the caller. currentMappedSection
	 * is the input section whose loop already encloses this code, or null at the top level.
	 */
	public StringBuffer generateMappingCode( InputMappingRules mappingRules ,
		NormalizedFormat nf , FieldsFormat inputFieldsFormat , LocalVariables instanceVariables ,
		GeneratedClass generatedClass , DesignSpace ds , DataFieldSection currentMappedSection )
		throws CGException
	{
		StringBuffer codeBuffer = new StringBuffer();

        final int fldCount = nf.getFieldCountAvailable();
		String nfObjName = ds.getDataFormatObjectName( nf );
		// fields handled in the current method block
		int fieldsHandled = 0;
		int fieldsHandledResetAt = 0;
		boolean methodBreak = false;
		// Disabled fields are skipped. Plain fields without a rule produce no code and add nothing
		// to the count.
		for( int i = 0; i < fldCount; i++ ) {
			DataField fld = nf.getField( i );
			if ( ! fld.isEnabled()) continue;

			// Once the block reaches the budget, the open inner class is closed and a new one is
			// started. On the first break the size reported to the caller is fixed at one below
			// the budget. Example: with a budget of 50, the first time the count hits 50 a new
			// inner class opens, the count restarts at 0, and the caller later sees 49.
			if ( restrictMethodSize && fieldsHandled >= METHOD_BREAK_BLOCK ) {
				if ( methodBreak ) {
					endInnerClass(codeBuffer);
				}
				else {
					fieldsHandledResetAt = METHOD_BREAK_BLOCK - 1;
				}
				methodBreak = true;
				startInnerClass(codeBuffer);
				fieldsHandled = 0;
			}

	       if ( fld instanceof DataFieldSection ) {
                DataFieldSection section = (DataFieldSection )fld;
                NormalizedFormat secFmt = (NormalizedFormat ) section.getSectionFormat();
				DataFieldSection sectionMapping = null;
				MappingRule mappingRule = mappingRules.getMappingRule( section );

				if (mappingRule instanceof OneToOneMappingRule) {
                    OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule) mappingRule;
                    sectionMapping = (DataFieldSection) sectionMappingRule.getSourceField();   
                }
                // The deepest input section mapped to this destination section decides whether a
                // new input loop is opened. When currentMappedSection is a parent of it, looping
                // moves to that deeper section. Otherwise the current loop is kept and no new one
                // is added.
                DataFieldSection mappedSection = mappingRules.getDeepestMapping( section );
                // if currentMappedSection is a parent of mappedSection, loop on the deeper mapped section;
                // otherwise keep looping on currentMappedSection.

                DataFieldSection deeperSection = MappingRules.isParent(currentMappedSection, mappedSection)?
                        mappedSection:currentMappedSection;
                
				// Each section gets its own variable scope chained to the enclosing one, so names
				// declared inside the section do not leak into sibling sections.
				LocalVariables sectionVariables = new LocalVariables();
				sectionVariables.setParent(instanceVariables);
                // A section produces code only when it or one of its children has a mapping.
                // Otherwise nothing is emitted and nothing is counted.
                if ( mappedSection != null || mappingRules.childHasMapping( section )  || mappingRule != null) {

					String nfsecName = ds.getSectionObjectName( section );
					String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
					ds.getPackageQualifiedClassName( secFmt );

					StringBuffer innerMappingBuffer = new StringBuffer();
                    StringBuffer customMappingBuffer = new StringBuffer();

					boolean customMapping = false;
                    // A formula rule on the section may take over the whole mapping. In that case
                    // the formula code replaces the recursive per-field mapping.
                    if ( mappingRule instanceof FormulaMappingRule) {
						FormulaMappingRule fRule = (FormulaMappingRule )mappingRule;
						customMapping = generateSectionMappingFormula( section , nf , inputFieldsFormat, fRule ,
								sectionVariables , generatedClass , ds , customMappingBuffer );
					}

					if ( ! customMapping ) {
						innerMappingBuffer = generateMappingCode( mappingRules , secFmt, inputFieldsFormat,
								sectionVariables , generatedClass , ds , deeperSection);
					}

					// The value left in sectionFieldsHandled by the recursive call, plus this
					// section's own rule complexity and one for the section itself, gives the
					// section's total weight.
					sectionFieldsHandled += getMappingComplexity( fld , mappingRule );
					sectionFieldsHandled++;
					boolean sectionBreak = false;
                    // A section that would push the current block past the budget is placed in its
                    // own inner class. The no-brace variant is used because the section block
                    // supplies its own opening brace.
                    if ( restrictMethodSize && ( fieldsHandled + sectionFieldsHandled > METHOD_BREAK_BLOCK ) ) {
						sectionBreak = true;
					}
					if (sectionBreak) {
						startInnerClassNoBrace(codeBuffer);
					}

					codeBuffer.append( "{" ).append( "   // **** Mapping for " ).append( section.getQualifiedName() ).append(lineSeparator);

					codeBuffer.append(ds.getSectionAccessDeclaration(nfObjName, section));
                    codeBuffer.append(generateSectionLoop(currentMappedSection, deeperSection,ds));    // handle outer loop
                    
                    if ( mappingRule instanceof FormulaMappingRule) {
                        FormulaMappingRule rule = (FormulaMappingRule )mappingRule;
                        // The formula output is appended inside the loop. When it does not take
                        // over the mapping, the brace closed after the inner mapping belongs to
                        // it.
                        codeBuffer.append(customMappingBuffer);             // handle inner if
                    }
                    
					if ( ! customMapping ) {
                        
						// A new element of the section format is created and added before its
						// fields are mapped, so every inner field assignment targets that element.
						codeBuffer.append( "final " ).append(ds.getDataObjectCreation(secFmt));
						codeBuffer.append(ds.getAddElementCode(secFmt));
						// inner section mapping
						codeBuffer.append( innerMappingBuffer );
						// remove extra element if it was not used.
						if ( sectionMapping == null && ! isMandatorySection(section) ) {
							// An optional section with no one-to-one source section can end up
							// with an element that received no values. The generated check removes
							// that last element when it is empty.
							codeBuffer.append( "if(" ).append(secDataFormatObjName).append(".isEmpty())" ).append(lineSeparator);
							codeBuffer.append( nfsecName ).append( ".removeLastElement();" ).append(lineSeparator);
							section.isRepeating();
						}
                        if ( mappingRule instanceof FormulaMappingRule) {
                            codeBuffer.append("}").append(lineSeparator);
                        }

					}

                    codeBuffer.append(generateSectionLoopEnd(currentMappedSection, deeperSection, ds));     // handle outer loop
                    
                    if (sectionBreak) {
						endInnerClass(codeBuffer);
					}
					else {
						codeBuffer.append( "}" ).append( lineSeparator );
						// Only a section kept in the current block adds to its count. A section
						// moved to its own inner class leaves the count unchanged.
						fieldsHandled += sectionFieldsHandled;
					}
				}
			}
			else {
				ds.getLanguageType( fld );
				MappingRule rule;
				StringBuffer defValueCode = new StringBuffer();
				rule = mappingRules.getMappingRule( fld );

				if ( rule != null ) {
					fieldsHandled++;
					fieldsHandled += getMappingComplexity(fld, rule);
					// The destination field status is recorded before the field's mapping code is
					// generated.
					addCurrentDestinationFieldStatus( fld , codeBuffer, generatedClass , ds );
					generateMappingCode( fld, nf, inputFieldsFormat, 
							rule , instanceVariables , generatedClass , ds , codeBuffer , defValueCode );
				}
			}
		}
		
		if (methodBreak) {
			endInnerClass(codeBuffer);
		}
		// Reports this format's size to the caller. After any break it is the fixed value set at
		// the first break, if positive. Otherwise it is the running count; for example, 12 handled
		// with no break reports 12.
		sectionFieldsHandled = fieldsHandledResetAt > 0 ? fieldsHandledResetAt : fieldsHandled;

		return codeBuffer;
	}

	/**
	 * Sends a field rule to one-to-one or formula generation. A rule of any other type produces no
	 * code.
	 */
	void generateMappingCode(DataField fld, NormalizedFormat nf, FieldsFormat inputFieldsFormat , MappingRule rule,
			LocalVariables instanceVariables , GeneratedClass generatedClass , DesignSpace ds ,
			StringBuffer code , StringBuffer defValueCode ) throws CGException
	{
		if ( rule instanceof OneToOneMappingRule ) {
			generateOneToOneMapping( fld , inputFieldsFormat ,(OneToOneMappingRule)rule, instanceVariables ,
					generatedClass , ds , code , defValueCode);
		}
		else if ( rule instanceof FormulaMappingRule ) {
			FormulaMappingRule frule = (FormulaMappingRule )rule;
			// When the rule offers a preprocessed formula form, that form is generated in place of
			// the original formula.
			FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
			if (preProcRule != null) {
				frule = preProcRule; 
			}
			generateFormulaMapping(fld, nf, inputFieldsFormat, frule, instanceVariables,
					generatedClass, ds, code, defValueCode, false );
		}
	}
	
	
	DataFormatCGContext createFormulaContext( DataField fld, NormalizedFormat nf, FieldsFormat inputFieldsFormat,
			LocalVariables instanceVariables ,	GeneratedClass generatedClass , DesignSpace ds) {
	    // The resolver sees the header, data and trailer formats as inputs and the root of the
	    // normalized format as the destination. Field accesses resolve to the object name of the
	    // field's parent data format.
	    DataFormat[] inputFormats = new DataFormat[]{inputFieldsFormat.getHeaderFormat(), inputFieldsFormat.getDataFormat(),inputFieldsFormat.getTrailerFormat()};
	    final DesignSpace designSpace = ds;
	    DataFormatCGContext.AbstractDataFieldAccessResolver resolver =
	        new DataFormatCGContext.AbstractDataFieldAccessResolver(currentMappingRules, inputFormats, nf.getRootFormat()) {

	        public String getFieldAccessName(DataField fld,
	                DataFormatContext.FieldContext fieldContext,
	                DesignSpace ds) {
	            return designSpace.getParentDataFormatObjectName(fld);
	        }
	    };

	    // The field becomes the context's default field and the given variable scope is attached
	    // before initContext runs.
	    DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
	    cxt.setDefaultField(fld);
	    cxt.setInstanceVariables(instanceVariables);

		initContext(cxt, ds);
		return cxt;
	}
	
	/**
	 * Builds a formula context for the section and lets the superclass generate the section
	 * formula. Its boolean result tells generateMappingCode whether the formula replaced the
	 * per-field mapping.
	 */
	boolean generateSectionMappingFormula( DataFieldSection section , NormalizedFormat nf,
			FieldsFormat inputFieldsFormat , FormulaMappingRule rule,
	        LocalVariables instanceVariables   , GeneratedClass generatedClass , DesignSpace ds , StringBuffer code )
	throws CGException {
		
		DataFormatCGContext cxt = createFormulaContext(section, nf, inputFieldsFormat, instanceVariables, generatedClass, ds);
		return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables,
				generatedClass, ds, code);
	}

	void generateFormulaMapping( DataField fld , NormalizedFormat nf, FieldsFormat inputFieldsFormat, FormulaMappingRule rule,
	        LocalVariables instanceVariables ,
	        GeneratedClass generatedClass , DesignSpace ds , StringBuffer code , StringBuffer defValueCode,
	        boolean oneToOne )
	throws CGException
	{
		DataFormatCGContext cxt = createFormulaContext( fld , nf , inputFieldsFormat, instanceVariables , generatedClass , ds );
		
		// oneToOne is true only when called from generateOneToOneMapping for a rule that has a
		// formula form.
		super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, oneToOne);
	}
	
	void generateOneToOneMapping( DataField fld, FieldsFormat inputFieldsFormat,
	        OneToOneMappingRule rule, LocalVariables localVariables ,
	        GeneratedClass generatedClass , DesignSpace ds , StringBuffer code , StringBuffer defValueCode )
	throws CGException
	{
		DataField inputField = rule.getSourceField();
		// use the formula form of the rule when it provides one
		if ( rule.toFormulaMappingRule() != null ) {
			StringBuffer formulaCode = new StringBuffer();
			// Null checks are switched off only while the formula is generated. The finally block
			// switches them back on even if generation throws, so later fields keep normal null
			// checks.
			ds.ignoreNullCheck(true);
			try {
			    generateFormulaMapping(fld, (NormalizedFormat) fld.getRootFormat(), inputFieldsFormat, rule.toFormulaMappingRule(),
		                localVariables, generatedClass, ds, formulaCode, defValueCode, true);
			} finally {
				ds.ignoreNullCheck(false);
			}
			code.append( formulaCode );
			return;
		}

		String nfObjName = ds.getParentDataFormatObjectName( fld );

		String fldAccessStr = null;
        String fldIsNotNullStr = null;
        DataFormat header = inputFieldsFormat.getHeaderFormat();
        DataFormat trailer = inputFieldsFormat.getTrailerFormat();
        DataFormat data = inputFieldsFormat.getDataFormat();
        
        // The source field is looked up in the header, then the trailer, then the data format,
        // searching nested members as well. The first format that contains it supplies the access
        // and not-null expressions.
        if (header.contains(inputField, true)) {
            fldAccessStr = ds.getFieldAccessString( ds.getParentDataFormatObjectName(inputField) , inputField);
            fldIsNotNullStr =ds.getFieldIsNotNull( ds.getParentDataFormatObjectName(inputField) , inputField);
        }
        else if (trailer.contains(inputField, true)) {
            fldAccessStr = ds.getFieldAccessString( ds.getParentDataFormatObjectName(inputField) , inputField);
            fldIsNotNullStr =ds.getFieldIsNotNull( ds.getParentDataFormatObjectName(inputField) , inputField);
        }
        else if (data.contains(inputField, true)){
            fldAccessStr = ds.getFieldAccessString( ds.getParentDataFormatObjectName(inputField) , inputField);
            fldIsNotNullStr =ds.getFieldIsNotNull( ds.getParentDataFormatObjectName(inputField) , inputField);
        }
		
		String fldSetStr = ds.getFieldSetString( nfObjName , fld , fldAccessStr );

		// A required source under a normal mapping is assigned directly. An optional source, or
		// any source under weak mapping, is assigned only when its not-null check passes.
		if ( ! inputField.isOptional() && ! isWeakMapping() ) {
		    code.append( fldSetStr ).append(";").append( lineSeparator );
		}
		else {
			
		    code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
			code.append( fldSetStr ).append(";").append( lineSeparator );
			code.append( "}" ).append( lineSeparator );
			
			// An else branch that applies the default-value code is added only when such code
			// exists. Otherwise a null source leaves the destination field unchanged.
			if (defValueCode.length() > 0) {
				code.append(" else {").append(lineSeparator);
				code.append(defValueCode).append(lineSeparator);
				code.append("}").append(lineSeparator);	
			}
		}
	}

}
