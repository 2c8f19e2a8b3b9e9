/*
 * Generates the Java source of a mapping-rules class that copies values from a source data object
 * into a destination normalized object. generateCode resolves the class name, package and file
 * path, then calls generateCode0. generateCode0 writes the file: imports, a constructor, a
 * mapFields0 method, and any helper members gathered during generation. generateMappingCode walks
 * the destination format recursively: it emits a scoped block, with optional source loops, for
 * each section that has something mapped into it, and it hands each mapped field to the one-to-one
 * or formula emitter. generateCode stores the rules in currentMappingRules before any code is
 * emitted, and the formula resolver reads them from there.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToInternalMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.PrintWriter;

public class ManyToInternalMappingRulesCG extends BaseMappingRulesCG {
    
    /**
     * Formula errors are written to this log before they are rethrown as CGException.
     */
    static final Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");
    
    /**
     * Always returns true; failures surface only as IOException or CGException. Besides writing
     * the source file, it produces the mapping CSV and registers the file and a jar packaging
     * command under the rule name.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds)
    throws IOException, CGException {
        ManyToInternalMappingRules mappingRules = (ManyToInternalMappingRules) elm;
        // createFormulaContext builds its field resolver from this inherited field, so it must be
        // set before generateCode0 runs.
        currentMappingRules = mappingRules;
        NormalizedFormat nfDest = mappingRules.getDestinationNormalizedFormat();
        NormalizedFormat nfSrc = mappingRules.getSourceNormalizedFormat();
        
        String ruleName = ds.getProperty("RULENAME");
        
        String className = getMappingRulesClassName(elm, ds);
        ds.setClassName("MappingRules", className);
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
        
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        ds.getPackageName(internalMessageStr);
        // The path is built from the working directory, the package of the rule name and
        // className.java.
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        
        generateCode0(ruleName, mappingRules, nfSrc, nfDest, ds, fileName, className, packageName);
                
        prepareMappingCSV(ruleName, className, mappingRules, ds);
        
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand
        (ruleName, new JavaPackagerContext.JarPackagingCommand
                (ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
        return true;
    }
    
    /**
     * Writes in a fixed order: package, imports, class header, constructor, mapFields0,
     * generatedClass members, closing brace. generatedClass is written last because
     * generateMappingCode adds members to it while it builds the body of mapFields0.
     */
    public void generateCode0(String ruleName, ManyToInternalMappingRules mappingRules,
            NormalizedFormat nfSrc, NormalizedFormat nfDest,
            DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException {
        addMappingImportNamespaces(ruleName, nfSrc, nfDest, ds);
        
        JavaClass generatedClass = new JavaClass(ds);
        
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        String nobjClassDest = ds.getPackageQualifiedClassName(nfDest);
        nobjClassDest = ds.getPackageQualifiedClassName(nfDest);
        
        StringBuffer imports = new StringBuffer();
        // Java cannot import a class from the default package, so the import is written only for a
        // destination class that has a package.
        if( ! JavaCGHelper.isDefaultPackageClass(nobjClassDest) ) {
            imports.append("import ").append(nobjClassDest).append(";").append(lineSeparator);
        }
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.handler.INormalizedObjectMapping;").append(lineSeparator);
        pw.println(imports);
        
        // The class header and all later text go straight to the writer, which is flushed and
        // closed only after the final brace.
        pw.println("public class " + className + " extends " + "NormalizedObjectMappingRules" + " {");
        StringBuffer consBuffer = new StringBuffer();
        String mappingClass = mappingRules.getMappingClass();
        
        consBuffer.append("public ").append(className).append("(")
        .append("AbstractServiceElement serviceElement").append(") {")
        .append(lineSeparator);
        consBuffer.append("super").append("(serviceElement").append(")").append(";")
        .append(lineSeparator);
        // With no custom mapping class, the generated constructor leaves customMappingClassName as
        // the superclass sets it.
        if( mappingClass != null ) {
            consBuffer.append("super.customMappingClassName = ")
            .append(getQuotedString(mappingClass, true)).append(";")
            .append(lineSeparator);
        }
        consBuffer.append("}").append(lineSeparator);
        
        StringBuffer codeBuffer = new StringBuffer();
        LocalVariables instanceVariables = new LocalVariables();
        
        codeBuffer.append("protected void mapFields0(")
        .append("NormalizedObject objSrc, NormalizedObject objDest")
        .append(", ")
        .append("TransformContext cxt")
        .append(") throws ")
        .append("TransformException")
        .append(" {").append(lineSeparator);
        // The generic parameters are cast to local variables named after their formats. These are
        // the names the field access and set strings refer to, so the generated statements compile
        // against them.
        codeBuffer.append("final ").append("DataObject").append(" ")
        .append(ds.getDataFormatObjectName(nfSrc)).append(" = (")
        .append("DataObject").append(")objSrc;").append(lineSeparator);
        codeBuffer.append("final ").append(nobjClassDest).append(" ")
        .append(ds.getDataFormatObjectName(nfDest)).append(" = (")
        .append(nobjClassDest).append(")objDest;").append(lineSeparator);
        
        // Null is passed as the current source section because the top level of mapFields0 runs
        // inside no source section loop.
        StringBuffer mappingBuffer = generateMappingCode(mappingRules, nfDest, nfSrc, instanceVariables,
                generatedClass, ds, null);
        codeBuffer.append(mappingBuffer.toString()).append(lineSeparator);
        
        // code for Default values for fields within body
        appendDefaultValuesCode(nfDest, mappingRules, ds, codeBuffer);
        
        codeBuffer.append("}").append(lineSeparator);
        
        pw.println(consBuffer);
        pw.println(codeBuffer);
        
        generatedClass.write(pw);
        
        pw.println();
        pw.println("}");
        
        pw.flush();
        pw.close();
    }
    
    /**
     * Visits only enabled fields among the format's available fields, in index order. A section
     * yields a brace-enclosed block only when it, a child, or a rule maps into it. A plain field
     * yields code only when it has its own rule. Recursion into a section's format goes through
     * this same method with a child variable scope.
     */
    public StringBuffer generateMappingCode(ManyToInternalMappingRules mappingRules, NormalizedFormat nfDest,
            NormalizedFormat nfSrc,
            LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds,
            DataFieldSection currentMappedSection
            ) throws IOException, CGException {
        StringBuffer codeBuffer = new StringBuffer();
        
        // process fields of this section
        int fldCount = nfDest.getFieldCountAvailable();
        String nfObjName = ds.getDataFormatObjectName(nfDest);
        
        for(int i = 0; i < fldCount; ++i) {
            DataField fld = nfDest.getField(i);
            if( fld.isEnabled() ) {
                if( fld instanceof DataFieldSection ) {
                    DataFieldSection section = (DataFieldSection) fld;
                    NormalizedFormat secFmt = (NormalizedFormat) section.getSectionFormat();
                    
                    DataFieldSection sectionMapping = null;
                    
                    // A section-level one-to-one rule names a source section. A non-null
                    // sectionMapping here later stops the emitted check that removes an empty
                    // optional section.
                    MappingRule mappingRule = mappingRules.getMappingRule(section);
                    if( mappingRule instanceof OneToOneMappingRule ) {
                        OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule) mappingRule;
                        sectionMapping = (DataFieldSection) sectionMappingRule.getSourceField();
                    }
                    
                    DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
                    
                    // deeperSection becomes mappedSection when isParent holds for the current
                    // section and mappedSection; otherwise the current section is kept. It is
                    // passed down so nested sections open their source loops relative to the
                    // innermost section already looped over.
                    DataFieldSection deeperSection =
                        BaseMappingRules.isParent(currentMappedSection, mappedSection) ? mappedSection : currentMappedSection;
                    
                    // Each section gets its own child scope, so variables declared for one section
                    // do not leak into siblings but can still see the enclosing ones.
                    LocalVariables sectionVariables = new LocalVariables();
                    sectionVariables.setParent(instanceVariables);
                    
                    // A section with no mapping of its own, no mapped child and no rule produces
                    // no code at all.
                    if( mappedSection != null
                            || mappingRules.childHasMapping(section)
                            || mappingRule != null
                    ) {
                        
                        String nfsecName = ds.getSectionObjectName(section);
                        String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
                        String declDataFormatObjName = ds.getPackageQualifiedClassName(secFmt);
                        
                        codeBuffer.append("{").append("   // **** Mapping for ")
                        .append(section.getQualifiedName())
                        .append(lineSeparator);
                        codeBuffer.append(ds.getSectionAccessDeclaration(nfObjName, section));
                        
                        codeBuffer.append(generateSectionLoop(currentMappedSection, mappedSection, ds).toString());
                        
                        boolean customMapping = false;
                        
                        if( mappingRule instanceof FormulaMappingRule ) {
                            FormulaMappingRule fRule = (FormulaMappingRule) mappingRule;
                            // A true result means the formula produced the section's whole
                            // mapping, so the default create, add and recurse steps below are
                            // skipped.
                            customMapping = generateSectionMappingFormula(section, nfDest, nfSrc, fRule,
                                    sectionVariables, generatedClass, ds, codeBuffer);
                        }
                        
                        if( !customMapping ) {
                            codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
                            
                            codeBuffer.append(ds.getAddElementCode(secFmt));
                            
                            codeBuffer.append(generateMappingCode(mappingRules, secFmt, nfSrc, sectionVariables,
                                    generatedClass, ds, deeperSection).toString());
                            
                            // an optional section left empty by the mapping is removed again
                            if( section.isOptional() && sectionMapping == null ) {
                                codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty())").append(lineSeparator);
                                codeBuffer.append(nfsecName).append(".removeLastElement();").append(lineSeparator);
                            }
                            
                            // For a formula rule that did not take over the mapping, one more
                            // brace is closed here, so the code generateSectionMappingFormula
                            // appended must leave exactly one block open.
                            if( mappingRule instanceof FormulaMappingRule )
                                codeBuffer.append("}").append(lineSeparator);
                        }
                        
                        codeBuffer.append(generateSectionLoopEnd(currentMappedSection, mappedSection, ds).toString());
                        
                        codeBuffer.append("}").append(lineSeparator);
                    }
                } else {
                    String destLangType = ds.getLanguageType(fld).getName();
                    // defValueCode stays empty from this caller, so generateOneToOneMapping never
                    // adds an else branch with defaults for these fields.
                    StringBuffer defValueCode = new StringBuffer();
                    MappingRule rule = mappingRules.getMappingRule(fld);
                    if( rule != null ) {
                        // The destination field status code is appended before that field's
                        // mapping code.
                        addCurrentDestinationFieldStatus(fld,  codeBuffer, generatedClass, ds);
                        generateMappingCode(fld, nfDest, nfSrc, rule, instanceVariables, generatedClass, ds, codeBuffer, defValueCode);
                    }
                }
            }
        }
        return codeBuffer;
    }
    
    /**
     * Rules of any other kind produce no code. For a formula rule, the result of
     * toFormulaMappingRule replaces the rule whenever it is non-null.
     */
    void generateMappingCode(DataField fld, NormalizedFormat nfDest,
            NormalizedFormat nfSrc,
            MappingRule rule, LocalVariables localVariables, GeneratedClass generatedClass,
            DesignSpace ds, StringBuffer code, StringBuffer defValueCode
    ) throws CGException {
        if( rule instanceof OneToOneMappingRule ) {
            generateOneToOneMapping(fld, nfSrc, (OneToOneMappingRule) rule, localVariables, generatedClass, ds, code, defValueCode);
        } else if( rule instanceof FormulaMappingRule ) {
            FormulaMappingRule frule = (FormulaMappingRule) rule;
            FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
            if( preProcRule != null )
                frule = preProcRule;
            generateFormulaMapping(fld, nfDest, nfSrc, frule, localVariables, generatedClass, ds, code, defValueCode);
        }
    }
    
    boolean generateSectionMappingFormula(DataFieldSection section,
            NormalizedFormat nf,
            NormalizedFormat inputFormat,
            FormulaMappingRule rule, LocalVariables instanceVariables, GeneratedClass generatedClass,
            DesignSpace ds,
            StringBuffer code
    ) throws CGException {
        
        // The context is built against the section itself, so the section becomes the default
        // field for the formula.
        DataFormatCGContext cxt = createFormulaContext(section, nf, inputFormat, instanceVariables, generatedClass, ds);
        return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
    }
    
    
    /**
     * The resolver is given the current rules, the single source format as its only input, and the
     * destination's root format. For any field a formula references, the resolver returns the
     * access name of the object for that field's parent format, which matches the variables
     * declared in the generated code. The default field and scope are set before initContext,
     * which runs last.
     */
    DataFormatCGContext createFormulaContext(final DataField fld,
            final NormalizedFormat nf,
            final NormalizedFormat nfSrc,
            LocalVariables instanceVariables,
            GeneratedClass generatedClass,
            final DesignSpace ds) {
        
        DataFormat[] inputFormats = new DataFormat[] { nfSrc };
        
        DataFormatCGContext.AbstractDataFieldAccessResolver resolver =
            new DataFormatCGContext.AbstractDataFieldAccessResolver(currentMappingRules, inputFormats, nf.getRootFormat()) {
            
            public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
                DataFormat parentFormat = fld.getParentFormat();
                return ds.getDataFormatObjectAccessName(parentFormat);
            }
        };
        
        DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
        cxt.setDefaultField(fld);
        cxt.setInstanceVariables(instanceVariables);
        
        initContext(cxt, ds);
        
        return cxt;
    }
    
    void generateFormulaMapping(DataField fld, NormalizedFormat nfDest, NormalizedFormat nfSrc, FormulaMappingRule rule,
            LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds,
            StringBuffer code, StringBuffer defValueCode
    ) throws CGException {
        // This is the destination object whose setter receives the formula's value.
        String nfObjName = ds.getParentDataFormatObjectName(fld);
        String formula = rule.getFormula();
        // A null or empty formula emits nothing, even when a condition is set.
        if( formula != null && formula.length() > 0 ) {
            try {
                DataFormatCGContext cxt = createFormulaContext(fld, nfDest, nfSrc, instanceVariables, generatedClass, ds);
                String formulaCondition = rule.getFormulaCondition();
                
                if( formulaCondition != null ) {
                    // The last element of the condition code is the boolean expression. Any
                    // earlier elements are set-up statements emitted before the if, so a 3-element
                    // array gives two statements followed by if(element 2) {.
                    String[] codeArray = cxt.generateCode(formulaCondition);
                    for(int i = 0; i < codeArray.length - 1; ++i) {
                        code.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
                    }
                    code.append("if(").append(codeArray[codeArray.length - 1]).append(") {")
                    .append(lineSeparator);
                }
                
                
                String[] codeArray = cxt.generateFormulaMapping(formula);
                
                // for a value formula the last element is the value expression assigned to the field
                boolean isFormulaStatament = DataTypeConstants.isVoidFormulaType(rule.getFormulaType());
                // For a value formula of 3 elements, elements 0 and 1 are emitted as statements
                // and element 2 is assigned to the field. A void formula emits all 3 as statements
                // and assigns nothing.
                int endIndex = isFormulaStatament ? codeArray.length : codeArray.length - 1;
                
                for(int i = 0; i < endIndex; ++i) {
                    code.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
                }
                
                if( ! isFormulaStatament ) {
                    String valueCode = codeArray[codeArray.length - 1];
                    String fldSetStr = ds.getFieldSetString(nfObjName, fld, valueCode);
                    code.append(fldSetStr).append(";").append(lineSeparator);
                }
                
                if( formulaCondition != null ) {
                    code.append("}").append(lineSeparator);
                }
            } catch(FormulaException e) {
                log.error("Formula error for field mapping '"
                        + fld.getName() + "':" + e.getMessage());
                throw new CGException("Formula error for field mapping '"
                        + fld.getName() + "':" + e.getMessage());
            }
        }
    }
    
    /**
     * A rule that converts to a formula is generated as a formula, with the field's root format as
     * the destination. Otherwise the source field's value is assigned straight to the destination
     * field, guarded by a presence check when needed.
     */
    void generateOneToOneMapping(DataField fld, NormalizedFormat nfSrc, OneToOneMappingRule rule,
            LocalVariables localVariables, GeneratedClass generatedClass,
            DesignSpace ds,
            StringBuffer code, StringBuffer defValueCode) throws CGException {
        if( rule.toFormulaMappingRule() != null ) {
            StringBuffer formulaCode = new StringBuffer();
            generateFormulaMapping(fld, (NormalizedFormat) fld.getRootFormat(), nfSrc, rule.toFormulaMappingRule(), localVariables, generatedClass, ds, formulaCode, defValueCode);
            code.append(formulaCode.toString());
            return;
        }
        
        String nfObjName = ds.getParentDataFormatObjectName(fld);
        DataField inputField = rule.getSourceField();
        StringBuffer fldExp = new StringBuffer();
        String fldAccessStr = null;
        
        String inputDataFormatObjectName = ds.getParentDataFormatObjectName(inputField);
        
        // fldAccessStr stays null when the source format does not contain the input field, and the
        // set string is then built with null.
        if( nfSrc.contains(inputField, true) ) {
            fldAccessStr = ds.getFieldAccessString(inputDataFormatObjectName, inputField);
        }
        
        String fldSetStr = ds.getFieldSetString(nfObjName, fld, fldAccessStr);
        String fldIsNotNullStr = ds.getFieldIsNotNull(inputDataFormatObjectName, inputField);
        
        // The assignment is unconditional only when the source field is required and the inherited
        // weak-mapping flag is off. Every other case is wrapped in a not-null check.
        if( ! inputField.isOptional() &&  ! isWeakMapping() ) {
            code.append(fldSetStr).append(";").append(lineSeparator);
        } else {
            // optional source or weak mapping: assign only when the source value is present
            code.append("if(").append(fldIsNotNullStr).append(") {")
            .append(lineSeparator);
            code.append(fldSetStr).append(";")
            .append(lineSeparator);
            code.append("}").append(lineSeparator);
            
            // The else is appended after the closing brace of the if. That is still valid Java, so
            // default-value code runs only when the source value is absent.
            if( defValueCode.length() > 0 ) {
                code.append(" else {").append(lineSeparator);
                code.append(defValueCode.toString()).append(lineSeparator);
                code.append("}").append(lineSeparator);
            }
        }
    }
    

}
