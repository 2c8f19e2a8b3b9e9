/*
 * Shared base for Java code generators that emit mapping code between data formats as text into
 * StringBuffers. Subclasses append generated statements: section loops opened by
 * generateSectionLoop and closed by generateSectionLoopEnd, formula-driven field and section
 * assignments, and default-value blocks guarded by null checks. The generated code assigns
 * destination fields and iterates repeating sections. currentMappingRules must be set before the
 * guard, weak-mapping and context helpers are called, because each of them reads it. readConfig
 * tunes METHOD_BREAK_BLOCK, which shouldRestrict uses alongside the complexity score from
 * getMappingComplexity to decide when generated code is split into anonymous TransformRunnable
 * blocks.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingException;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.SectionFormulaMappingRule;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.TransformFormulaContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseMappingRulesCG extends DesignElementCG {
	/**
	 * Suffix appended to the mapping class base name to form the generated rules class name.
	 */
	public static final String MAPPING_RULES = "MappingRules";
	/**
	 * Suffix added to a section iterator name to name the mutable for-loop counter, keeping it
	 * distinct from the final copy.
	 */
	public static final String LOOP_SUFFIX = "Loop";

	/**
	 * Divisor used to turn a count of '[' characters into complexity points, rounding up.
	 */
	private static final int DOT_FACTOR = 3;
	
	/**
	 * Mapping rules being generated; the guard, weak-mapping and context helpers dereference it,
	 * so it must be assigned first.
	 */
	BaseMappingRules currentMappingRules;
	
	protected int sectionFieldsHandled = 0;
	
	/**
	 * Size budget used when deciding whether to split generated code; 500 applies until readConfig
	 * replaces it.
	 */
	protected int	METHOD_BREAK_BLOCK = 500;
    
    protected void readConfig(DesignSpace ds){
    	// The cast requires the design space to be the Java implementation.
    	METHOD_BREAK_BLOCK = ((JavaDesignSpaceImpl)ds).getMethodBreakBlock();
    	if(ds.isGenerateDebugInfo()){
    		// Debug output adds extra generated lines, so the budget is halved, for example from
    		// 500 to 250.
    		METHOD_BREAK_BLOCK /= 2;
    	}
    }

    protected boolean shouldRestrict(DataFormat nf) {
        // The threshold is a tenth of the budget: 50 fields with the default of 500, or 25 once
        // debug info halves the budget to 250.
        if (nf.getTotalFieldCount() > METHOD_BREAK_BLOCK / 10) return true;
        return false;
    }
    
    /**
     * Scores how much generated code a rule is likely to produce. A null rule, or a type other
     * than the two handled here, scores 0. A one-to-one rule that cannot become a formula rule
     * scores 1. A rule with a condition gets 1 point, plus points for bracket counts. For a
     * formula rule, the formula adds its line count. Example: a formula rule with condition "a[b]"
     * and a two-line formula scores 1 + dotFactor(2) + 2 = 4.
     */
    protected static int getMappingComplexity(DataField destField, MappingRule rule){
        int	complexity = 0;
        if(rule != null){
            if(rule instanceof OneToOneMappingRule){
                OneToOneMappingRule	oneToOneMappingRule = (OneToOneMappingRule)rule;
                FormulaMappingRule formulaMappingRule = oneToOneMappingRule.toFormulaMappingRule();
                if(formulaMappingRule != null){
                    String		cond = formulaMappingRule.getFormulaCondition();
                    if(StringUtils.isNotEmpty(cond)){
                        complexity++;
                    }
                    // Both counts are summed before rounding, so a null condition adds 0 while a
                    // non-null one adds at least 1.
                    complexity += dotFactor(countDot(cond) + countDot(formulaMappingRule.getFormula()));
                }else{
                    complexity++;
                }
            }else if(rule instanceof FormulaMappingRule){
                FormulaMappingRule	formulaMappingRule = (FormulaMappingRule)rule;
                String	formula = formulaMappingRule.getFormula();
                String	cond = formulaMappingRule.getFormulaCondition();
                if(StringUtils.isNotEmpty(cond)){
                    complexity++;
                }
                // For formula rules only the condition's brackets count; the formula itself is
                // scored by lines below.
                complexity += dotFactor(countDot(cond));
                complexity += countLines(formula);
            }
        }
        return complexity;
    }
    
    private static int dotFactor(int dots){
        // Ceiling division by DOT_FACTOR: 0 gives 0, 1 to 3 give 1, and 4 gives 2.
        return (dots + DOT_FACTOR - 1)/DOT_FACTOR;
    }

    private static int countLines(String formula){
        if(formula == null) return 0;
        // Returns the number of newlines plus one, so a one-line formula scores 1 and an empty
        // string also scores 1.
        return count(formula, '\n');
    }
    
    /**
     * Counts occurrences of toFind plus one for any non-null string, and 0 for null. Example:
     * "x[1][2]" gives 3.
     */
    private static int count(String formula, char toFind){
        if(formula == null) return 0;
        int	count = 1;
        int	start = 0;
        for(;start < formula.length();start ++){
            // indexOf jumps to the next match, and the loop increment then moves past it, so each
            // occurrence is counted once.
            start = formula.indexOf(toFind, start);
            if(start == -1) break;
            count++;
        }
        return count;
    }
    
    private static int countDot(String formula){
        return count(formula, '[');
    }
    
    /**
     * Opens an anonymous TransformRunnable and its run body, moving the code that follows into a
     * separate method. endInnerClass closes both the body and the class and invokes run, so each
     * call needs exactly one matching endInnerClass.
     */
    protected void startInnerClass(StringBuffer codeBuffer){
		codeBuffer.append("// Method code size problem. Break into smaller method").append(lineSeparator);
		codeBuffer.append("new TransformRunnable() {").append(lineSeparator);
		codeBuffer.append("public void run() throws TransformException { ").append(lineSeparator);
    }

    /**
     * Same as startInnerClass, but leaves the run body's opening brace to the code appended next.
     * That code must open the brace that the first closing brace in endInnerClass matches.
     */
    protected void startInnerClassNoBrace(StringBuffer codeBuffer){
		codeBuffer.append("// Method code size problem. Break into smaller method").append(lineSeparator);
		codeBuffer.append("new TransformRunnable() {").append(lineSeparator);
		codeBuffer.append("public void run() throws TransformException ").append(lineSeparator);
    }

    /**
     * The first brace ends run, and the second ends the anonymous class, which is then run
     * immediately.
     */
    protected void endInnerClass(StringBuffer codeBuffer){
		codeBuffer.append("}").append(lineSeparator);
		codeBuffer.append("}.run();").append(lineSeparator);
    }
    
    /**
     * The element argument does not affect the result: the name is always the design space's
     * mapping base name followed by "MappingRules".
     */
    protected static String getMappingRulesClassName(IDesignElement elm, DesignSpace ds){        
        String	prefix = MessageMappingCG.getMappingClassBaseName(ds);
        String	className = prefix + MAPPING_RULES;
        return className;
    }

    /**
     * Emits a comment naming the destination field and, when basic info is on, a call that records
     * the field's format object and index so the generated code knows its current destination. The
     * location call is added in both cases.
     */
    protected void addCurrentDestinationFieldStatus(DataField destFld, StringBuffer codeBuffer, GeneratedClass generatedClass, DesignSpace ds) throws CGException{
        String	nfObjName = ds.getParentDataFormatObjectName(destFld);
        int		index = ds.getFieldIndex(destFld);
        codeBuffer.append(" // ").append(destFld.getQualifiedName()).append(lineSeparator);
        if(ds.isGenerateBasicInfo()){
	        codeBuffer.append("setCurrentDestinationField(").append(nfObjName).append(", ").append(index).append(");").append(lineSeparator);
        }
        String	locationName = destFld.getQualifiedName();
        generateLocationCall(locationName, generatedClass, codeBuffer);        
    }
    
    /**
     * Builds nested loop openings for every section from just below currentMappedSourceSection
     * down to nextMappedSourceSection. The current section itself gets no loop. Returns an empty
     * buffer when isParent is false. Example: current A and next C inside B inside A yields B's
     * loop followed by C's loop.
     */
    public StringBuffer generateSectionLoop(DataFieldSection currentMappedSourceSection, DataFieldSection nextMappedSourceSection, DesignSpace ds) throws CGException {
        StringBuffer	buffer = new StringBuffer();
        if(MappingRules.isParent(currentMappedSourceSection, nextMappedSourceSection)){
            while(currentMappedSourceSection != nextMappedSourceSection){
                // Inserting at the front while walking upward puts the outermost section's loop
                // first, which makes the openings nest correctly.
                buffer.insert(0, generateSectionLoop(nextMappedSourceSection, ds));
                // Steps to the enclosing section. The loop relies on isParent so that this chain
                // eventually reaches currentMappedSourceSection.
                nextMappedSourceSection = nextMappedSourceSection.getParentFormat().getParentSection();
            }
            return buffer;
        }
        return buffer;
    }

    /**
     * Opens the scope for one section and declares its element as a final variable of the section
     * format class. Either branch leaves exactly one brace open, which a single "}" from
     * generateSectionLoopEnd closes.
     */
    public StringBuffer generateSectionLoop(DataFieldSection nextMappedSourceSection, DesignSpace ds) throws CGException {
        StringBuffer	codeBuffer = new StringBuffer();
        String	parentFormatName = ds.getParentDataFormatObjectName(nextMappedSourceSection);
        String	secName = ds.getSectionObjectName(nextMappedSourceSection);
        DataFormat	secFmt = nextMappedSourceSection.getSectionFormat();
        String	sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
        String	tempIt = ds.getSectionIteratorName(nextMappedSourceSection);
        String	secDataFormatObjName = ds.getDataFormatObjectName(secFmt);

        // A non-repeating section has a single element, so a plain block scope is enough and no
        // loop is needed.
        if(nextMappedSourceSection.isNonRepeatingMessage()){
            String	secAccessStr = ds.getFieldAccessString(parentFormatName, nextMappedSourceSection);
            codeBuffer.append("{").append(lineSeparator);
            codeBuffer.append("final ").append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = (").append(sectionFormatClass).append(")").append(secAccessStr).append(";").append(lineSeparator);
        }else{
            String	secAccessStr = "(DataObjectSection)"+ds.getFieldAccessString(parentFormatName, nextMappedSourceSection);
            codeBuffer.append("final ").append("DataObjectSection ").append(secName).append(" = ").append(secAccessStr).append(";").append(lineSeparator);
            /*
             * Copy the loop counter into a final variable named after the section iterator.
             */
            String	tempItLoopCounter = tempIt + LOOP_SUFFIX;
            codeBuffer.append("for(int ").append(tempItLoopCounter).append(" =0; ").append(tempItLoopCounter).append(" < ").append(secName).append(".getElementCount(); ").append("++").append(tempItLoopCounter).append(") { ").append(lineSeparator);
            // The loop counter changes each iteration and so cannot be captured by anonymous
            // classes such as those from startInnerClass. Java lets inner classes capture only
            // final or effectively final locals, so code inside the loop uses this final copy.
            codeBuffer.append("final int ").append(tempIt).append(" = ").append(tempItLoopCounter).append(";").append(lineSeparator);
            codeBuffer.append("final ").append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = (").append(sectionFormatClass).append(")").append(secName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
        }
        return codeBuffer;
    }
    
    /**
     * Mirrors the two-argument generateSectionLoop: it walks the same parent chain and emits one
     * closing brace per level it opened. It returns an empty buffer when the sections are not
     * related.
     */
    public StringBuffer generateSectionLoopEnd(DataFieldSection currentMappedSection, DataFieldSection nextMappedSection, DesignSpace ds){
        StringBuffer	buffer = new StringBuffer();
        if(MappingRules.isParent(currentMappedSection, nextMappedSection)){
            while(currentMappedSection != nextMappedSection){
                buffer.insert(0, "}" + lineSeparator);
                nextMappedSection = nextMappedSection.getParentFormat().getParentSection();
            }
            return buffer;
        }
        return buffer;
    }

    /**
     * Generates default-value code into a temporary buffer first, so that the enclosing block is
     * emitted only when at least one default applies.
     */
    public static void appendDefaultValuesCode(DataFormat destinationFormat, BaseMappingRules mappingRules, DesignSpace ds, StringBuffer codeBuffer) throws CGException{
        StringBuffer	defaultValuesBuffer = new StringBuffer();
        applyDefaultValues(destinationFormat, mappingRules, ds, defaultValuesBuffer);
        if(defaultValuesBuffer.length() > 0){
            codeBuffer.append("{ // applying default values").append(lineSeparator);
            codeBuffer.append(defaultValuesBuffer);
            codeBuffer.append("}").append(lineSeparator);
        }
    }

    /**
     * Recursively emits code that fills null destination fields with their parsed default values.
     * Scalar fields with a null or empty default are skipped. A section is visited only when it,
     * one of its children, or its own rule is mapped. Its access declaration is written only when
     * its subtree produced default code. Repeating sections wrap that code in a loop over their
     * elements.
     */
    public static void applyDefaultValues(DataFormat destinationFormat, BaseMappingRules mappingRules, DesignSpace ds, StringBuffer defaultValueBuffer) throws CGException{
        int	fldCount = destinationFormat.getFieldCountAvailable();
        String	dataObjName = ds.getDataFormatObjectName(destinationFormat);
        for(int i = 0; i < fldCount; i ++){
            DataField	fld = destinationFormat.getField(i);
            if(fld instanceof DataFieldSection){
                DataFieldSection	section = (DataFieldSection)fld;
                DataFieldSection	mappedSection = mappingRules.getDeepestMapping(section);
                MappingRule	mappingRule = mappingRules.getMappingRule(section);
                DataFormat	secFmt = section.getSectionFormat();
                String	secName = ds.getSectionObjectName(section);
                ds.getDataFormatObjectName(secFmt);
                StringBuffer	secDefValueBuffer = new StringBuffer();
                if(mappedSection != null || mappingRules.childHasMapping(section) || mappingRule != null){
                    // Recursion happens first into a separate buffer, so that the section access
                    // declaration and loop are emitted only when needed.
                    applyDefaultValues(secFmt, mappingRules, ds, secDefValueBuffer);
                    boolean	hasDefaultValues = secDefValueBuffer.length() > 0;
                    if(hasDefaultValues){
                        defaultValueBuffer.append(ds.getSectionAccessDeclaration(dataObjName, section));
                        // The iterator name is made unique per section so nested section loops do
                        // not shadow each other.
                        String	tempIt = "secIt" + ds.getSectionUniqueSuffix(section);

                        if(section.isNonRepeatingMessage()){
                            defaultValueBuffer.append(secDefValueBuffer);
                        }else{
                            defaultValueBuffer.append("for(int ").append(tempIt).append(" = 0; ").append(tempIt).append(" < ").append(ds.getSectionElementCount(secName)).append("; ").append("++").append(tempIt).append(") { ").append(lineSeparator);
                            defaultValueBuffer.append(ds.getSectionElementAccessDeclaration(section, tempIt));
                            defaultValueBuffer.append(secDefValueBuffer);
                            defaultValueBuffer.append("}").append(lineSeparator);
                        }
                    }
                }
            }else{
                String defValue = fld.getDefaultValue();
                if(defValue == null || defValue.length() == 0) continue;
                String	fldIsNullStr = ds.getFieldIsNull(dataObjName, fld);
                // The default is assigned only when the field is still null, so it never
                // overwrites a value set by a mapping.
                defaultValueBuffer.append("if(").append(fldIsNullStr).append(") {").append(lineSeparator);
                LanguageType type = ds.getLanguageType(fld);
                // The default text is parsed using the field's language type and format before it
                // is set.
                String	fldSetStr = ds.getFieldSetString(dataObjName, fld, ds.getParsedString(defValue, type, fld.getFormat()));
                defaultValueBuffer.append(fldSetStr).append(";").append(lineSeparator);
                defaultValueBuffer.append("}").append(lineSeparator);
            }
        }
    }

    /**
     * Emits the statements for a formula into code. All generated entries except the last are
     * statements; the last is the value assigned to fld, or one more statement when the formula
     * type is void. An optional condition wraps the work in an if block. Default value code is
     * emitted afterwards, even when the formula is empty, guarded by a null check on the field.
     */
    protected void generateFormulaMapping(DataField fld, DataFormatCGContext cxt, FormulaMappingRule rule, DesignSpace ds, StringBuffer code, StringBuffer defValueCode, boolean oneToOne) throws CGException {
        String nfObjName = ds.getParentDataFormatObjectName(fld);
        String formula = rule.getFormula();
        if (formula != null && formula.length() > 0) {
            String formulaCondition = rule.getFormulaCondition();
            if (!oneToOne && !shouldGenerateGuard()) {
                // Drop the condition when no guard is to be generated for a mapping that is not one to one.
                formulaCondition = null;
            }

            try {
                if (formulaCondition != null) {
                    // The condition's last entry is the boolean expression used in the if; the
                    // earlier entries are setup statements emitted before it.
                    String[] codeArray = cxt.generateCode(formulaCondition);
                    for (int i = 0; i < codeArray.length - 1; i++) {
                        code.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
                    }
                    code.append("if(").append(codeArray[codeArray.length - 1]).append(") {").append(lineSeparator);
                }
                // Asks the context to keep nullable result types, so that the branch below can
                // detect them and set the value as an object.
                cxt.setNullablePreferred(true);
                GeneratedCode generatedCode = cxt.generateFormulaMappingWithType(formula);
                String[] codeArray = generatedCode.getCode();
                boolean isFormulaStatement = DataTypeConstants.isVoidFormulaType(rule.getFormulaType());

                // A void formula has no result value, so every entry is emitted as a statement;
                // otherwise the last entry is kept back as the value.
                int endIndex = isFormulaStatement ? codeArray.length : codeArray.length - 1;
                for (int i = 0; i < endIndex; i++) {
                    code.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
                }
                if (!isFormulaStatement) {
                    String valueCode = codeArray[codeArray.length - 1];
                    Object returnType = generatedCode.getReturnType();
                    String fldSetStr;

                    if (FormulaType.isNullableType(returnType)) {
                        // Nullable results are cast from the formula's primary type to the field's
                        // language type and set through the object setter, which can take a null
                        // value.
                        valueCode = ds.applyObjectImplicitCast(valueCode, ds.formulaTypeToLangType(FormulaType.toPrimaryType(returnType)), ds.getLanguageType(fld));
                        fldSetStr = ds.getFieldSetAsObjectString(nfObjName, fld, valueCode);
                        code.append(fldSetStr).append(";").append(lineSeparator);
                    } else {
                        fldSetStr = ds.getFieldSetString(nfObjName, fld, valueCode);
                        code.append(fldSetStr).append(";").append(lineSeparator);
                    }
                }
                if (formulaCondition != null) {
                    code.append("}").append(lineSeparator);
                }
            } catch (FormulaException e) {
                log.error("Formula error for field mapping '" + fld.getName() + "':" + e.getMessage(), e);
                log.error("Formula " + formula);
                log.debug("Formula Condition " + formulaCondition);
                // The error message uses the qualified name, which identifies the field more
                // precisely than the short name used in the log.
                throw new CGException("Formula error for field mapping '" + fld.getQualifiedName() + "':" + e.getMessage());
            }
        }
        // Runs after the formula, so defaults fill only what the formula left null.
        if(defValueCode.length() > 0){
            String	fldIsNullStr = ds.getFieldIsNull(nfObjName, fld);
            code.append("if(").append(fldIsNullStr).append(") {").append(lineSeparator);
            code.append(defValueCode);
            code.append("}").append(lineSeparator);
        }
    }
    
    /**
     * Emits code for a section-level formula and returns true when the mapping is custom, meaning
     * the formula is void or no preprocessed formula exists but the rule has one. When the formula
     * returns a value, its result is stored in a final local registered in instanceVariables under
     * the rule's section-map name. If that result is a section, a loop over its elements is opened
     * and left for the caller to close.
     */
    protected boolean generateSectionMappingFormula(DataFieldSection section, DataFormatCGContext cxt, FormulaMappingRule rule, LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds, StringBuffer code) throws CGException {
        boolean customMapping = false;
        try {
            SectionFormulaMappingRule sectionRule = BaseMappingRules.getSectionFormulaMappingRule(section, rule);
            FormulaMappingRule oRule = sectionRule;

            // When the rule can convert itself to a formula rule, that converted rule's formula
            // replaces the section rule's formula.
            FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
            if (preProcRule != null) {
                oRule = preProcRule;
            }
            String formula = oRule.getFormula();
            if (StringUtils.isNotEmpty(formula)) {
                rule.getFormulaCondition();
                try {
                    addCurrentDestinationFieldStatus(section, code, generatedClass, ds);
                    GeneratedCode generatedCode = cxt.generateCodeWithType(formula);
                    String[] codeArray = generatedCode.getCode();
                    Object formulaType = generatedCode.getReturnType();

                    for (int t = 0, endIndex = codeArray.length - 1; t < endIndex; t++) {
                        String codeVal = codeArray[t];
                        code.append(codeVal).append(cxt.getStatementLineTerminator(codeVal));
                    }
                    // A void result means the formula performs the mapping itself, so no section
                    // variable is created.
                    customMapping = DataTypeConstants.isVoidFormulaType(formulaType);

                    if (!customMapping) {
                        String secMapName = sectionRule.getSecMapName();
                        // Registering the variable with looping info lets later formula code find
                        // the iterator and element names through this variable.
                        LocalVariableInfo sectionMappingVariable = instanceVariables.addVariable(secMapName, formulaType);
                        LocalVariableInfo.SectionLoopingInfo loopingInfo = new LocalVariableInfo.SectionLoopingInfo(sectionMappingVariable.getLanguageName());
                        sectionMappingVariable.setSectionLoopingInfo(loopingInfo);

                        String localVarName = sectionMappingVariable.getLanguageName();

                        // The declared Java type comes from the formula's return type, so the
                        // local holds the result with its exact class.
                        Class cls = TransformFormulaContext.getJavaClassType(formulaType);
                        String languageTypeName = cls.getName();
                        code.append("final ").append(languageTypeName).append(" ").append(localVarName).append("=");
                        String codeVal = codeArray[codeArray.length - 1];
                        code.append(codeVal).append(";").append(lineSeparator);
                        generateSectionMappingVariableCode(rule, formulaType, sectionMappingVariable, code, ds);
                        return customMapping;
                    }
                    String codeVal = codeArray[codeArray.length - 1];
                    code.append(codeVal).append(cxt.getStatementLineTerminator(codeVal));
                    return customMapping;
                } catch (FormulaException e) {
                    log.debug("Formula error for field mapping '" + section.getName() + "':" + e.getMessage(), e);
                    throw new CGException("Formula error for field mapping '" + section.getQualifiedName() + "':" + e.getMessage(), e);
                }
            }
            // Reached only when the chosen formula is empty; the mapping counts as custom when the
            // original rule still carries formula text.
            customMapping = StringUtils.isNotEmpty(rule.getFormula());
            return customMapping;
        } catch (MappingException e) {
            throw new CGException(e.getMessage());
        }
    }

    /**
     * For a section-typed result, opens a loop over its elements. The element count goes into a
     * local named after the variable with "$size" (for example "m$size" for "m"), and each element
     * is cast into the format object named by the looping info. The loop brace is left open. For
     * any other type nothing is emitted.
     */
    private void generateSectionMappingVariableCode(FormulaMappingRule fRule, Object formulaType, LocalVariableInfo sectionMappingVariable, StringBuffer codeBuffer, DesignSpace ds) {
        if (formulaType instanceof DataFieldSection) {
            DataFieldSection mapSection = (DataFieldSection) formulaType;
            LocalVariableInfo.SectionLoopingInfo loopingInfo = sectionMappingVariable.getSectionLoopingInfo();
            String localVarName = sectionMappingVariable.getLanguageName();
            String countStr = localVarName + "$size";
            String tempIt = loopingInfo.sectionIteratorName;
            DataFormat mapSecFmt = mapSection.getSectionFormat();
            String sectionMapFormatClass = ds.getPackageQualifiedClassName(mapSecFmt);
            String secMapDataFormatObjName = loopingInfo.dataFormatName;
            codeBuffer.append("final int ").append(countStr).append("=").append(localVarName).append(".getElementCount();").append(lineSeparator);
            codeBuffer.append("for(int ").append(tempIt).append(" =0; ").append(tempIt).append(" < ").append(countStr).append("; ").append("++").append(tempIt).append(") { ").append(lineSeparator);
            codeBuffer.append("final ").append(sectionMapFormatClass).append(" ").append(secMapDataFormatObjName).append(" = (").append(sectionMapFormatClass).append(")").append(localVarName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
        }
    }

    /**
     * Writes className.csv into the rule's package directory under the working directory, then
     * registers it for jar packaging using its package-relative path.
     */
    protected void prepareMappingCSV(String ruleName, String className, BaseMappingRules mappingRules, DesignSpace ds) throws IOException {
        PrintWriter pw;
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        String simpleMapCSVfileName = className + ".csv";
        String mapCSVfileName = JavaCGHelper.getFilePath(workingDir, packageName, simpleMapCSVfileName);
        // The false argument is passed on to createPrintWriter unchanged.
        pw = createPrintWriter(mapCSVfileName, false);
        generateFieldIDMapper(pw, mappingRules);
        pw.close();
        ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(workingDir, JavaCGHelper.getRelativePackagePath(packageName, simpleMapCSVfileName)));
    }

    /**
     * Writes one CSV line per destination field that has at least one source, for example
     * "Dest.a,Src.x,Src.y". Destinations with a null or empty source list produce no line. Line
     * order follows the dependency map's iteration order.
     */
    void generateFieldIDMapper(PrintWriter ps, BaseMappingRules baseMappingRules){
        Map fieldDependencies = baseMappingRules.getFieldDependencies();
        Iterator iterator = fieldDependencies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            DataField destField = (DataField)entry.getKey();
            List srcFields = (List)entry.getValue();
            if(srcFields != null && srcFields.size() > 0){
                ps.print(destField.getQualifiedName());
                for(int i = 0; i < srcFields.size(); i ++){
                    DataField srcField = (DataField)srcFields.get(i);
                    ps.print(",");
                    ps.print(srcField.getQualifiedName());
                }
                ps.println();
            }
        }
    }
    
    /**
     * A section counts as mandatory unless it is present and marked optional, so null returns
     * true.
     */
    protected boolean isMandatorySection(DataFieldSection section){
        if(section != null && section.isOptional()){
            return false;
        }
        return true;
    }

    public boolean shouldGenerateGuard(){
        return currentMappingRules.shouldGenerateGuard();
    }

    protected boolean isWeakMapping(){
        return currentMappingRules.isWeakMapping();
    }

    protected void initContext(DataFormatContext cxt, DesignSpace ds){
        // Binds $this to the rule's source element and $that to its destination element, so
        // formulas can refer to both.
        FieldsValidationRulesCG.addVariableToContext(cxt, "$this", currentMappingRules.getSourceElement(), ds);
        FieldsValidationRulesCG.addVariableToContext(cxt, "$that", currentMappingRules.getDestinationElement(), ds);
    }
    
    /**
     * Imports the runtime and handler packages that generated mapping code depends on; the
     * overloads below call this before adding their format imports.
     */
    protected void addMappingImportNamespaces(DesignSpace ds){
        addImportNamespace(null, "com.ixnodor.transform.runtime", "5.2.1", ds);
        addImportNamespace(null, "com.ixnodor.transform.runtime.handler", "5.2.1", ds);
    }

    public void addMappingImportNamespaces(String ruleName, NormalizedFormat normalizedFormat, FieldsFormat fieldsFormat, DesignSpace ds){
        addMappingImportNamespaces(ds);
        addImportNamespace(ruleName, normalizedFormat, ds);
        addImportNamespace(ruleName, fieldsFormat, ds);
    }

    public void addMappingImportNamespaces(String ruleName, FieldsFormat fieldsFormat, FieldsFormat fieldsFormat2, DesignSpace ds){
        addMappingImportNamespaces(ds);
        // In this overload the second format's import is added before the first.
        addImportNamespace(ruleName, fieldsFormat2, ds);
        addImportNamespace(ruleName, fieldsFormat, ds);
    }

    public void addMappingImportNamespaces(String ruleName, NormalizedFormat normalizedFormat, NormalizedFormat normalizedFormat2, DesignSpace ds){
        addMappingImportNamespaces(ds);
        addImportNamespace(ruleName, normalizedFormat, ds);
        addImportNamespace(ruleName, normalizedFormat2, ds);
    }
}
