/*
 * Writes a Java source file for a mapping between two external formats. The generated class
 * extends the runtime ExternalToExternalMappingRules and gets a constructor plus mapHeaderFields0,
 * mapDataFields0 and mapTrailerFields0 methods, one for each part of the output FieldsFormat.
 * generateCode resolves names and paths, generateCode0 writes the file, and the public
 * generateMappingCode overloads walk each output format field by field, recursing into sections,
 * while the package-private helpers emit one-to-one or formula assignments. restrictMethodSize and
 * the inherited currentMappingRules and sectionFieldsHandled carry state through that recursion,
 * so calls on one instance are not independent. When method size is restricted, field counts
 * decide where generated code is split into inner classes.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalToExternalMappingRules;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.IOException;
import java.io.PrintWriter;

/**
 *         Generates Java Code for External to External Mapping Rules.
 */
public class ExternalToExternalMappingRulesCG extends BaseMappingRulesCG
{

    /**
     * Set from shouldRestrict at the start of each Header, Data or Trailer method and read
     * throughout the recursive field walk, so every nested section of one output part follows the
     * same splitting decision.
     */
    private boolean restrictMethodSize = false;

    public ExternalToExternalMappingRulesCG()
    {}

    /**
     * Derives the class name and target file from the design space, writes the source, builds the
     * mapping CSV, and registers the file and a jar command with the packager. The pattern
     * className*.class also picks up nested classes compiled from any inner classes that method
     * splitting emits. Always returns true; failures surface as exceptions.
     */
    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException
    {
        ExternalToExternalMappingRules mappingRules = (ExternalToExternalMappingRules) elm;
        FieldsFormat inputFieldsFormat = mappingRules.getInputFormat();
        FieldsFormat outputFieldsFormat = mappingRules.getOutputFormat();

        String ruleName = ds.getProperty("RULENAME");
        String className = getMappingRulesClassName(elm, ds);
        // Registered before any code is written, so later lookups of the MappingRules class name
        // in this design space see this name.
        ds.setClassName("MappingRules", className);
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        // fileName becomes the full path under the working directory and package folders, and that
        // path is what the packager receives.
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        generateCode0(ruleName, mappingRules, outputFieldsFormat, inputFieldsFormat, ds, fileName, className,
                packageName);
        prepareMappingCSV(ruleName, className, mappingRules, ds);

        // Update packaging instructions
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(ruleName,
                new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(
                        packageName, className + "*.class")));
        return true;
    }

    /**
     * Writes the class in a fixed order: package, imports, class header, constructor, the three
     * map methods, then the members collected in generatedClass. generatedClass is written last
     * because generation of the three methods adds members to it.
     */
    public void generateCode0(String ruleName, ExternalToExternalMappingRules mappingRules,
            FieldsFormat outputFieldsFormat, FieldsFormat inputFieldsFormat, DesignSpace ds, String fileName,
            String className, String packageName) throws IOException, CGException
    {

        addMappingImportNamespaces(ruleName, outputFieldsFormat, inputFieldsFormat, ds);

        // Must be set before any formula context is created, since createFormulaContext hands it
        // to the field access resolver.
        currentMappingRules = mappingRules;
        readConfig(ds);

        PrintWriter pw = createPrintWriter(fileName);
        // Print Package Directive
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        DataFormat[] sourceFormats = mappingRules.getSourceFormats();
        JavaClass generatedClass = new JavaClass(ds);

        // Source and destination format classes get import lines; those in the default package are
        // skipped because Java cannot import a default-package class.
        importStructures(sourceFormats, imports, ds);
        importStructures(mappingRules.getDestinationFormats(), imports, ds);

        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.handler.IInputMapping;").append(lineSeparator);
        pw.println(imports);
        pw.println("public class " + className + " extends ExternalToExternalMappingRules {");

        StringBuffer consBuffer = new StringBuffer();
        String mappingRef = mappingRules.getMappingClass();
        // A null binding means no custom mapping class, and the generated constructor then only
        // calls super.
        String mappingClass = (String) ds.getLanguageBinding(mappingRef);

        consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(
                lineSeparator);
        consBuffer.append("super(serviceElement);").append(lineSeparator);

        if (mappingClass != null)
        {
            consBuffer.append("super.customMappingClassName = ").append(getQuotedString(mappingClass, true)).append(";")
                    .append(lineSeparator);
        }
        consBuffer.append("}").append(lineSeparator);
        pw.println(consBuffer);
        // All three methods share generatedClass and the same input FieldsFormat; only the output
        // part and the method name prefix differ.
        pw.println(generateMappingCode(mappingRules, "Header", outputFieldsFormat.getHeaderFormat(), inputFieldsFormat,
                generatedClass, ds));
        pw.println(generateMappingCode(mappingRules, "Data", outputFieldsFormat.getDataFormat(), inputFieldsFormat,
                generatedClass, ds));
        pw.println(generateMappingCode(mappingRules, "Trailer", outputFieldsFormat.getTrailerFormat(),
                inputFieldsFormat, generatedClass, ds));
        pw.println();
        generatedClass.write(pw);
        pw.println("}");

        pw.flush();
        pw.close();
    }

    /**
     * Emits one method map<prefix>Fields0 taking the input object as arg1, the destination object
     * as arg2 and the target part as outputObj. The field mappings are generated first; only when
     * they are non-empty does the body get local casts of outputObj, arg2, arg1 and the input
     * header, data and trailer, followed by the mappings and default values, so a part with no
     * mapped fields gets an empty method.
     */
    public StringBuffer generateMappingCode(ExternalToExternalMappingRules mappingRules, String prefix, DataFormat nf,
            FieldsFormat inputFieldsFormat, GeneratedClass generatedClass, DesignSpace ds) throws CGException
    {

        StringBuffer codeBuffer = new StringBuffer();
        String destClass = ds.getPackageQualifiedClassName(nf);
        String inobjName = ds.getDataFormatObjectName(mappingRules.getSourceElement().getNormalizedFormat());
        String inClass = ds.getPackageQualifiedClassName(mappingRules.getSourceElement().getNormalizedFormat());
        String outobjName = ds.getDataFormatObjectName(mappingRules.getDestinationElement().getNormalizedFormat());
        String outClass = ds.getPackageQualifiedClassName(mappingRules.getDestinationElement().getNormalizedFormat());
        String outFormatName = "outputObj";

        codeBuffer.append("protected void map").append(prefix).append("Fields0(final ExternalObject arg1").append(
                ", final  ExternalObject arg2").append(", DataObject ").append(outFormatName).append(
                ", TransformContext cxt").append(") throws TransformException {").append(lineSeparator);

        LocalVariables instanceVariables = new LocalVariables();

        // Decided per output part, before the recursive walk reads it.
        restrictMethodSize = shouldRestrict(nf);
        StringBuffer mappingBuffer = generateMappingCode(mappingRules, nf, inputFieldsFormat, instanceVariables,
                generatedClass, ds, null);

        // Default values are appended only inside this branch, so a part with no mapped fields
        // also gets no defaults.
        if (mappingBuffer.length() > 0)
        {
            codeBuffer.append("final ").append(destClass).append(" ").append(ds.getDataFormatObjectName(nf)).append(
                    " = (").append(destClass).append(")(").append(outFormatName).append(");").append(lineSeparator);

            String nheaderClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getHeaderFormat());
            String nDataClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getDataFormat());
            String nTrailerClass = ds.getPackageQualifiedClassName(inputFieldsFormat.getTrailerFormat());

            codeBuffer.append("final ").append(outClass).append(" ").append(outobjName).append(" = (").append(outClass)
                    .append(")arg2;").append(lineSeparator);
            
            codeBuffer.append("final ").append(inClass).append(" ").append(inobjName).append(" = (").append(inClass)
                    .append(")arg1;").append(lineSeparator);
            
            // These locals give the mapping code named access to the input header, data and
            // trailer objects taken from arg1.
            codeBuffer.append("final ").append(nheaderClass).append(" ").append(
                    ds.getDataFormatObjectName(inputFieldsFormat.getHeaderFormat())).append(" = (").append(
                    nheaderClass).append(")(").append(inobjName).append(".getHeader());").append(lineSeparator);

            codeBuffer.append("final ").append(nDataClass).append(" ").append(
                    ds.getDataFormatObjectName(inputFieldsFormat.getDataFormat())).append(" = (").append(nDataClass)
                    .append(")(").append(inobjName).append(".getData());").append(lineSeparator);

            codeBuffer.append("final ").append(nTrailerClass).append(" ").append(
                    ds.getDataFormatObjectName(inputFieldsFormat.getTrailerFormat())).append(" = (").append(
                    nTrailerClass).append(")(").append(inobjName).append(".getTrailer());").append(lineSeparator);

            // Append the mapping of all lower level rules
            codeBuffer.append(mappingBuffer).append(lineSeparator);
            // Populate default values
            appendDefaultValuesCode(nf, mappingRules, ds, codeBuffer);
        }

        codeBuffer.append("}").append(lineSeparator);
        return codeBuffer;
    }

    /**
     * Appends one import line for each format whose qualified class name is not in the default
     * package.
     */
    private void importStructures(DataFormat[] sourceFormats, StringBuffer imports, DesignSpace ds)
    {
        for (int i = 0; i < sourceFormats.length; i++)
        {
            DataFormat sourceFormat = sourceFormats[i];
            if (!JavaCGHelper.isDefaultPackageClass(ds.getPackageQualifiedClassName(sourceFormat)))
            {
                imports.append("import ").append(ds.getPackageQualifiedClassName(sourceFormat)).append(";").append(
                        lineSeparator);
            }
        }
    }

    /**
     * Walks the enabled fields of nf in order, emitting code for fields with a mapping rule and
     * for sections that are mapped, have a mapped child or carry a rule; unmapped plain fields
     * produce nothing. Each such section is handled by a recursive call with its own format and
     * its own LocalVariables whose parent is the caller's. Before returning, it leaves in
     * sectionFieldsHandled the count it reports, which the calling level adds into its own count
     * to decide on method splitting.
     */
    public StringBuffer generateMappingCode(ExternalToExternalMappingRules mappingRules, DataFormat nf,
            FieldsFormat inputFieldsFormat, LocalVariables instanceVariables, GeneratedClass generatedClass,
            DesignSpace ds, DataFieldSection currentMappedSection) throws CGException
    {
        StringBuffer codeBuffer = new StringBuffer();
        int fldCount = nf.getFieldCountAvailable();
        String nfObjName = ds.getDataFormatObjectName(nf);
        int fieldsHandled = 0; // for all the fields including those in sections
        // Stays 0 unless a split happens; then it holds one less than the block size and is
        // reported instead of fieldsHandled.
        int fieldsHandledResetAt = 0;
        boolean methodBreak = false;

        for (int i = 0; i < fldCount; i++)
        {
            DataField fld = nf.getField(i);
            if (!fld.isEnabled())
            {
                continue;
            }

            // Once the count reaches METHOD_BREAK_BLOCK, the open inner class (if any) is closed
            // and a new one started. Example with a block size of 10: after 10 counted fields, the
            // next enabled field opens the first inner class and the count restarts at 0; after 10
            // more, that class is closed and another is opened.
            if (restrictMethodSize && fieldsHandled >= METHOD_BREAK_BLOCK)
            {
                if (methodBreak)
                {
                    endInnerClass(codeBuffer);
                }
                else
                {
                    // the first method counts one field less than the block size
                    fieldsHandledResetAt = (METHOD_BREAK_BLOCK - 1);
                }
                methodBreak = true;
                startInnerClass(codeBuffer);
                fieldsHandled = 0; // resetting, no longer the first method.
            }

            if (fld instanceof DataFieldSection)
            {
                DataFieldSection section = (DataFieldSection) fld;
                DataFormat secFmt = section.getSectionFormat();
                DataFieldSection sectionMapping = null;
                // Only a one-to-one rule yields a source section; it decides below whether an
                // empty element gets removed.
                MappingRule mappingRule = mappingRules.getMappingRule(section);
                if (mappingRule instanceof OneToOneMappingRule)
                {
                    OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule) mappingRule;
                    sectionMapping = (DataFieldSection) sectionMappingRule.getSourceField();
                }
                DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
                // deeperSection moves to the deepest mapped source section only when it lies under
                // currentMappedSection; otherwise the enclosing one is kept. It is passed to the
                // loop generators and becomes the current section of the recursive call.
                DataFieldSection deeperSection = MappingRules.isParent(currentMappedSection, mappedSection) ? mappedSection
                        : currentMappedSection;

                LocalVariables sectionVariables = new LocalVariables();
                sectionVariables.setParent(instanceVariables);

                if ((mappedSection != null) || mappingRules.childHasMapping(section) || (mappingRule != null))
                {
                    String nfsecName = ds.getSectionObjectName(section);
                    String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
                    String secAccessStr = "(DataObjectSection)" + ds.getFieldAccessString(nfObjName, fld);
                    StringBuffer innerMappingBuffer = new StringBuffer();
                    StringBuffer customMappingBuffer = new StringBuffer();
                    boolean customMapping = false;
                    // A formula rule on the section may generate the whole mapping itself; when
                    // generateSectionMappingFormula returns true, the field-by-field recursion is
                    // skipped.
                    if (mappingRule instanceof FormulaMappingRule)
                    {
                        FormulaMappingRule fRule = (FormulaMappingRule) mappingRule;
                        customMapping = generateSectionMappingFormula(section, nf, inputFieldsFormat, fRule,
                                sectionVariables, generatedClass, ds, customMappingBuffer);
                    }
                    if (!customMapping)
                    {
                        innerMappingBuffer = generateMappingCode(mappingRules, secFmt, inputFieldsFormat,
                                sectionVariables, generatedClass, ds, deeperSection);
                    }
                    // The recursive call leaves its count in sectionFieldsHandled; the rule
                    // complexity and one for the section itself are added. Example: 4 counted
                    // inner fields and complexity 2 give 7.
                    sectionFieldsHandled += getMappingComplexity(fld, mappingRule);
                    sectionFieldsHandled++;

                    boolean sectionBreak = false;
                    // If adding the section would overshoot the block, the whole section goes into
                    // its own inner class and is not added to fieldsHandled. Example with a block
                    // size of 10: 6 fields handled plus a section costing 7 gives 13, so it is
                    // split out.
                    if (restrictMethodSize && ((fieldsHandled + sectionFieldsHandled) > METHOD_BREAK_BLOCK))
                    {
                        sectionBreak = true;
                    }
                    if (sectionBreak)
                    {
                        startInnerClassNoBrace(codeBuffer);
                    }
                    codeBuffer.append("{").append("   // **** Mapping for ").append(section.getQualifiedName())
                            .append(lineSeparator);

                    codeBuffer.append("final DataObjectSection ").append(nfsecName).append(" = ").append(secAccessStr)
                            .append(";").append(lineSeparator);

                    // Opens the loop code for moving from currentMappedSection to deeperSection;
                    // generateSectionLoopEnd with the same arguments closes it after the body.
                    codeBuffer.append(generateSectionLoop(currentMappedSection, deeperSection, ds));
                    if (mappingRule instanceof FormulaMappingRule)
                    {
                        codeBuffer.append(customMappingBuffer);
                    }
                    if (!customMapping)
                    {
                        // A new element of the section format is created and added to the section
                        // before its fields are mapped into it.
                        codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
                        codeBuffer.append(ds.getAddElementCode(secFmt));
                        codeBuffer.append(innerMappingBuffer);

                        // When there is no one-to-one source section and the section is not
                        // mandatory, the generated code removes the element just added if mapping
                        // left it empty, so no blank occurrence stays in the output.
                        if ((sectionMapping == null) && !isMandatorySection(section))
                        {
                            codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty())").append(
                                    lineSeparator);
                            codeBuffer.append(nfsecName).append(".removeLastElement();").append(lineSeparator);
                            if (!section.isRepeating())
                            {
                            }
                        }
                        // Formula rules that fell back to field-by-field mapping get one extra
                        // closing brace here, after the inner mapping.
                        if (mappingRule instanceof FormulaMappingRule)
                        {
                            codeBuffer.append("}").append(lineSeparator);
                        }
                    }

                    codeBuffer.append(generateSectionLoopEnd(currentMappedSection, deeperSection, ds));

                    // A split-out section is closed by endInnerClass instead of a plain brace.
                    if (sectionBreak)
                    {
                        endInnerClass(codeBuffer);
                    }
                    else
                    {
                        codeBuffer.append("}").append(lineSeparator);
                        fieldsHandled += sectionFieldsHandled;
                    }
                }
            }
            else
            {
                ds.getLanguageType(fld);
                StringBuffer defValueCode = new StringBuffer();
                // A plain field counts one plus its rule complexity toward the split threshold; a
                // field without a rule emits nothing and adds nothing.
                MappingRule rule = mappingRules.getMappingRule(fld);
                if (rule != null)
                {
                    // case 1. exact field mapped
                    fieldsHandled++;
                    fieldsHandled += getMappingComplexity(fld, rule);
                    // The field status code is emitted before the assignment itself.
                    addCurrentDestinationFieldStatus(fld, codeBuffer, generatedClass, ds);
                    generateMappingCode(fld, nf, inputFieldsFormat, rule, instanceVariables, generatedClass, ds,
                            codeBuffer, defValueCode);
                }
            }
        }
        // Closes the inner class still open from the last split.
        if (methodBreak)
        {
            endInnerClass(codeBuffer);
        }
        // Reports the count to the calling level: after any split, the block size minus one,
        // otherwise the fields counted. With a block size of 10 and a split, the parent sees 9, so
        // adding the section's own one brings it to at least a full block.
        sectionFieldsHandled = fieldsHandledResetAt > 0 ? fieldsHandledResetAt : fieldsHandled;
        return codeBuffer;
    }

    /**
     * Dispatches by rule type: one-to-one rules go to generateOneToOneMapping and formula rules to
     * generateFormulaMapping; any other rule type adds no code.
     */
    void generateMappingCode(DataField fld, DataFormat nf, FieldsFormat inputFieldsFormat, MappingRule rule,
            LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds, StringBuffer code,
            StringBuffer defValueCode) throws CGException
    {

        if (rule instanceof OneToOneMappingRule)
        {
            generateOneToOneMapping(fld, inputFieldsFormat, (OneToOneMappingRule) rule, localVariables, generatedClass,
                    ds, code, defValueCode);
        }
        else if (rule instanceof FormulaMappingRule)
        {
            FormulaMappingRule frule = (FormulaMappingRule) rule;
            // When toFormulaMappingRule returns null, the rule as given is used.
            FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
            if (preProcRule != null)
            {
                // use the preprocessed rule when available
                frule = preProcRule;
            }
            generateFormulaMapping(fld, nf, inputFieldsFormat, frule, localVariables, generatedClass, ds, code,
                    defValueCode, false);
        }
    }

    /**
     * Builds the formula code generation context for fld: the inputs are the input header, data
     * and trailer formats, the output root is the root format of nf, and currentMappingRules
     * supplies the mapping. The resolver names any field by its parent data format object name
     * from the outer ds, ignoring the field context and design space it is given.
     */
    DataFormatCGContext createFormulaContext(DataField fld, DataFormat nf, final FieldsFormat inputFieldsFormat,
            LocalVariables instanceVariables, GeneratedClass generatedClass, final DesignSpace ds)
    {
        DataFormat[] inputFormats;
        inputFormats = new DataFormat[] { inputFieldsFormat.getHeaderFormat(), inputFieldsFormat.getDataFormat(),
                inputFieldsFormat.getTrailerFormat() };

        DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(
                currentMappingRules, inputFormats, nf.getRootFormat())
        {
            public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext,
                    DesignSpace designSpace)
            {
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
     * Builds a context with the section as default field and lets the base class generate the
     * section formula; the returned flag tells generateMappingCode whether to skip the
     * field-by-field recursion.
     */
    boolean generateSectionMappingFormula(DataFieldSection section, DataFormat nf, FieldsFormat inputFieldsFormat,
            FormulaMappingRule rule, LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds,
            StringBuffer code) throws CGException
    {
        DataFormatCGContext cxt = createFormulaContext(section, nf, inputFieldsFormat, instanceVariables,
                generatedClass, ds);
        return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
    }

    /**
     * Delegates to the base version with a context built here from the input formats and nf.
     */
    void generateFormulaMapping(DataField fld, DataFormat nf, FieldsFormat inputFieldsFormat, FormulaMappingRule rule,
            LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds, StringBuffer code,
            StringBuffer defValueCode, boolean oneToOne) throws CGException
    {
        DataFormatCGContext cxt = createFormulaContext(fld, nf, inputFieldsFormat, instanceVariables, generatedClass, ds);
        super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, oneToOne);
    }

    /**
     * Emits the assignment of fld from the rule's source field. A rule that converts to a formula
     * is generated as a formula instead, with oneToOne true, against the root format of fld and
     * with null checks switched off in ds; the finally block switches them back on even when
     * generation throws.
     */
    void generateOneToOneMapping(DataField fld, FieldsFormat inputFieldsFormat, OneToOneMappingRule rule,
            LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds, StringBuffer code,
            StringBuffer defValueCode) throws CGException
    {
        DataField inputField = rule.getSourceField();
        if (rule.toFormulaMappingRule() != null)
        {
            StringBuffer formulaCode = new StringBuffer();
            ds.ignoreNullCheck(true);
            try
            {
                generateFormulaMapping(fld, fld.getRootFormat(), inputFieldsFormat, rule.toFormulaMappingRule(),
                        localVariables, generatedClass, ds, formulaCode, defValueCode, true);
            }
            finally
            {
                ds.ignoreNullCheck(false);
            }
            // formulaCode is appended only after generation succeeds, so a thrown exception adds
            // no partial code to code.
            code.append(formulaCode);
            return;
        }

        String nfObjName = ds.getParentDataFormatObjectName(fld);
        String fldAccessStr = null;
        String fldIsNotNullStr = null;
        DataFormat header = inputFieldsFormat.getHeaderFormat();
        DataFormat trailer = inputFieldsFormat.getTrailerFormat();
        DataFormat data = inputFieldsFormat.getDataFormat();
        // The source field is searched in the header, then the trailer, then the data format; each
        // branch builds the access and not-null expressions from the field's parent object name.
        if (header.contains(inputField, true))
        {
            fldAccessStr = ds.getFieldAccessString(ds.getParentDataFormatObjectName(inputField), inputField);
            fldIsNotNullStr = ds.getFieldIsNotNull(ds.getParentDataFormatObjectName(inputField), inputField);
        }
        else if (trailer.contains(inputField, true))
        {
            fldAccessStr = ds.getFieldAccessString(ds.getParentDataFormatObjectName(inputField), inputField);
            fldIsNotNullStr = ds.getFieldIsNotNull(ds.getParentDataFormatObjectName(inputField), inputField);
        }
        else if (data.contains(inputField, true))
        {
            fldAccessStr = ds.getFieldAccessString(ds.getParentDataFormatObjectName(inputField), inputField);
            fldIsNotNullStr = ds.getFieldIsNotNull(ds.getParentDataFormatObjectName(inputField), inputField);
        }

        String fldSetStr = ds.getFieldSetString(nfObjName, fld, fldAccessStr);
        // A mandatory source is assigned directly unless the mapping is weak. A weak mapping, like
        // an optional source, guards the assignment with a not-null test, and a non-empty
        // defValueCode fills the else branch.
        if (!inputField.isOptional())
        {
            if (!isWeakMapping())
            {
                code.append(fldSetStr).append(";").append(lineSeparator);
            }
            else
            {
                code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
                code.append(fldSetStr).append(";").append(lineSeparator);
                code.append("}").append(lineSeparator);

                if (defValueCode.length() > 0)
                {
                    code.append(" else {").append(lineSeparator);
                    code.append(defValueCode).append(lineSeparator);
                    code.append("}").append(lineSeparator);
                }
            }
        }
        else
        {
            code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
            code.append(fldSetStr).append(";").append(lineSeparator);
            code.append("}").append(lineSeparator);
            if (defValueCode.length() > 0)
            {
                code.append(" else {").append(lineSeparator);
                code.append(defValueCode).append(lineSeparator);
                code.append("}").append(lineSeparator);
            }
        }

    }

}
