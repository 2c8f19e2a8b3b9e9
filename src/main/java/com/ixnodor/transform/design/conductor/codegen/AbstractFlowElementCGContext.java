/*
 * Generates source text for a class that executes a process message flow: each flow element gets
 * an "<instance>Activity" method, optional helper methods and matching prototypes, and every read
 * or write of a process variable becomes an access expression rooted at "_variables". Formulas are
 * compiled through a DataFormatCGContext whose resolver searches the model's variables format.
 * Results come back as arrays whose leading elements are statements and whose last element is the
 * value expression, so callers append the statements before using that expression. Subclasses
 * supply the access text, definition prefix, throws clause and per-element generators.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.codegen.AbstractDesignElementCG;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowPort;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared base for flow-element code generation contexts: holds the model, target class and design
 * space used by every generator, and collects helper method code between clearHelperMethods calls.
 */
public abstract class AbstractFlowElementCGContext implements FlowElementCGContext {

    protected DesignSpace ds;
    ProcessMessageFlowModel model;
    private GeneratedClass generatedClass;
    /**
     * Maps each name registered through createVariableIfNotExists to its type string, so a later
     * registration of the same name can be checked against the first.
     */
    Map variables = new HashMap();
    /**
     * Name of the generated-code object that holds the process variables; every variable access
     * string built here starts from it.
     */
    public static final String PROCESS_VARIABLES = "_variables";
    /**
     * When true, each invoke wrapper begins with an activityEnteredTrace call carrying the
     * element's instance name and display label.
     */
    private boolean addTraceStatements = true;
    /**
     * Code fragments added through addHelperMethod; getHelperMethods returns this same list rather
     * than a copy, so callers see later additions and clears.
     */
    private List helperMethods = new ArrayList();

    public AbstractFlowElementCGContext(ProcessMessageFlowModel model, GeneratedClass generatedClass, DesignSpace ds) {
        this.ds = ds;
        this.model = model;
        this.generatedClass = generatedClass;
    }

    public String getQuotedString(String text, boolean useUnicodeEscape) {
        return AbstractDesignElementCG.getQuotedString(text, useUnicodeEscape);
    }

    /**
     * Emits a call to the element's activity method, e.g. instance "Send1" gives
     * "Send1Activity();". For compound nodes a stop check follows, so the generated caller returns
     * once _stopped is true after the compound element has run, instead of running the elements
     * after it.
     */
    public String generateFlowElementCallCode(FlowElement currentNode) throws CGException {
        StringBuffer sequenceMethodBuffer = new StringBuffer();
        String methName = getFlowElementVariableName(currentNode, "Activity");
        boolean isCompound = currentNode.isCompoundNode();
        sequenceMethodBuffer.append(methName).append("();").append(lineSeparator);
        if (isCompound) {
            generateCheckStop(sequenceMethodBuffer);
        }
        return sequenceMethodBuffer.toString();
    }

    /**
     * The emitted line expects a _stopped field to be reachable from the generated method that
     * contains it.
     */
    public void generateCheckStop(StringBuffer sequenceMethodBuffer) {
        sequenceMethodBuffer.append("if(_stopped) return;").append(lineSeparator);
    }

    @Override
	public GeneratedClass getGeneratedClass() {
        return generatedClass;
    }

    public MessageFlow getMessageFlow() {
        return model.getParent();
    }
    
    public ProcessMessageFlowModel getModel() {
    	return model;
    }

    /**
     * Builds the full definition of a void helper method named from the activity name plus
     * helperName, e.g. "Send1" and "Retry" give "Send1ActivityRetry". The signature combines the
     * subclass's access text, definition prefix and throws clause. A location call for the element
     * follows, then the caller's code, which must already consist of complete statements, then the
     * closing brace.
     */
    public Object generateFlowElementHelperWrapperCode(FlowElement currentNode, String helperName, String code) throws CGException {
        String methName = getHelperMethodName(currentNode, helperName);
        StringBuffer newCode = new StringBuffer();
        String retType = "void";
        newCode.append(getAccessForDefinition()).append(retType).append(" ").append(getDefinitionNamePrefix()).append(methName).append("() ").append(getExceptionThrows()).append(" {").append(lineSeparator);
        // Placed before the supplied body, so the location call is emitted ahead of all of the
        // element's own statements.
        DesignElementCG.generateLocationCall(currentNode.getInstanceName(), generatedClass, newCode);

        newCode.append(code);
        newCode.append("}").append(lineSeparator);
        return newCode.toString();
    }

    /**
     * Produces the matching prototype: same name and throws clause, but without the definition
     * prefix and ending in ";" instead of a body, so the code argument is not used.
     */
    public String generateFlowElementHelperWrapperHeaderCode(FlowElement currentNode, String helperName, String code) throws CGException {
        String methName = getHelperMethodName(currentNode, helperName);
        StringBuffer newCode = new StringBuffer();
        String retType = "void";
        newCode.append(getAccessForDefinition()).append(retType).append(" ").append(methName).append("() ").append(getExceptionThrows()).append(";").append(lineSeparator);
        return newCode.toString();
    }

    /**
     * Both the helper definition and its prototype get their name here, which keeps the two in
     * step.
     */
    public String getHelperMethodName(FlowElement currentNode, String helperName) throws CGException {
        return new StringBuilder().append(getFlowElementVariableName(currentNode, "Activity")).append(helperName).toString();
    }

    /**
     * Builds the definition of the element's activity method, the method called by the code from
     * generateFlowElementCallCode. isCompound is fixed to false, so the return type resolves to
     * "void" and the boolean language type is never looked up.
     */
    public String generateFlowElementInvokeWrapperCode(FlowElement currentNode, String code) throws CGException {
        String methName = getFlowElementVariableName(currentNode, "Activity");
        StringBuffer newCode = new StringBuffer();
        boolean isCompound = false;
        String retType = isCompound ? ds.getLanguageType(DataTypeConstants.DESIGNER_BOOLEAN_TYPE).toString() : "void";
        newCode.append(getAccessForDefinition()).append(retType).append(" ").append(getDefinitionNamePrefix()).append(methName).append("() ").append(getExceptionThrows()).append(" {").append(lineSeparator);
        // Names are quoted with unicode escaping because useUnicodeEscape returns true in this
        // class; a subclass may override it.
        if (addTraceStatements) {
            newCode.append("activityEnteredTrace(").append(getQuotedString(currentNode.getInstanceName(), useUnicodeEscape())).append(", ").append(getQuotedString(currentNode.getLabelForDisplay(), useUnicodeEscape())).append(");").append(lineSeparator);
        }
        newCode.append(code);
        newCode.append("}").append(lineSeparator);
        return newCode.toString();
    }

    /**
     * Prototype counterpart of the invoke wrapper: no definition prefix, terminated by ";", and
     * the code argument is not used.
     */
    public String generateFlowElementInvokeWrapperHeaderCode(FlowElement currentNode, String code) throws CGException {
        String methName = getFlowElementVariableName(currentNode, "Activity");
        StringBuffer newCode = new StringBuffer();
        boolean isCompound = false;
        String retType = isCompound ? ds.getLanguageType(DataTypeConstants.DESIGNER_BOOLEAN_TYPE).toString() : "void";
        newCode.append(getAccessForDefinition()).append(retType).append(" ").append(methName).append("() ").append(getExceptionThrows()).append(";").append(lineSeparator);
        return newCode.toString();
    }

    protected abstract String getDefinitionNamePrefix();

    protected abstract String getAccessForDefinition();

    public abstract String getExceptionThrows();

    public DesignSpace getDesignSpace() {
        return ds;
    }

    public MessageFlowPort getMessageFlowPort(String portName) {
        return model.getMessageFlowPorts().getPort(portName);
    }

    @Override
	public String getObjectFieldSeparator() {
        return ds.getObjectFieldSeparator();
    }

    @Override
	public String getDataObjectDeclClassName() {
        return "DataObject";
    }

    public LanguageType getLanguageType(DesignerType designerType) {
        return ds.getLanguageType(designerType);
    }

    /**
     * Contributes no code here; the exception format and local variable name are ignored.
     */
    public String generateExceptionTransformRuntimeExceptionCatchStart(NormalizedFormat excpetionFormat, String exceptionLocalvar) {
        return "";
    }

    /**
     * Accepts every element here; no check is made.
     */
    @Override
	public void assertActivitySupported(FlowElement elm) throws CGException {
    }

    public boolean useUnicodeEscape() {
        return true;
    }

    @Override
	public void clearHelperMethods() {
        helperMethods.clear();
    }

    public void addHelperMethod(Object code) {
        helperMethods.add(code);
    }

    public List getHelperMethods() {
        return helperMethods;
    }
    
    public MessageFlowVariablesFormat getVariables() {
    	return model.getVariables();
    }
    
    public DataField getVariable(String variable) {
        return model.getVariable(variable);
    }
    public DataField getQualifiedVariable(String variable) {
        return model.getQualifiedVariable(variable);
    }    
    
    /**
     * Passes the model's lookup result straight on; unlike generateVariableGet(String), an
     * undefined name does not raise the "Undefined variable" CGException here.
     */
    public String generateVariableGetAsObject(String variable) throws CGException {
        return generateVariableGetAsObject(model.getVariable(variable));
    }
    
    public String generateVariableSetAsObject(String variable, String value) throws CGException {
        DataField varField = getVariableField(variable);
        return ds.getFieldSetAsObjectString(PROCESS_VARIABLES, varField, value);
    }
    
    /**
     * Builds a null-guarded boxed read of the form "<check>? <boxed> : null". The formula
     * "IsNotNull(<name>)" supplies the condition, and the field's value, converted from primitive
     * to object form for its language type, supplies the true branch. Only the first code string
     * of each formula result is used, and the name is the field's qualified name as returned with
     * the true flag.
     */
    public String generateQualifiedVariableGetAsObject(String variable, FlowElement flowElement, String executionContext) throws CGException {
    	DataField qualifiedField = model.getQualifiedVariable(variable);
    	String name = qualifiedField.getQualifiedName(true);
    	String isNotNullCheck = evaluateFormula("IsNotNull(" + name + ")", true, flowElement, executionContext)[0];
    	String value = evaluateFormula(name, true, flowElement, executionContext)[0];
    	LanguageType langType = ds.getLanguageType(qualifiedField);
    	return new StringBuilder().append(isNotNullCheck).append("? ").append(ds.primitiveToObject(value, langType)).append(" : null").toString();
    }
    
    public String generateVariableGetAsObject(DataField variable) throws CGException {
        return ds.getFieldAsObjectString(PROCESS_VARIABLES, variable);
    }

    public String generateVariableGet(String variable) throws CGException {
        DataField varField = getVariableField(variable);
        return generateVariableGet(varField);
    }

    public String generateVariableGet(DataField variable) throws CGException {
        return ds.getFieldAccessString(PROCESS_VARIABLES, variable);
    }
    
    /**
     * Appends an ensureVariableNotNull call with the variable's index in the variables format to
     * methodCode, then returns the plain read, so the guard runs before the returned expression is
     * evaluated. E.g. a variable at index 3 adds "ensureVariableNotNull(3);".
     */
    public String generateVariableGetNoNull(String variableName, StringBuffer methodCode) throws CGException {
        DataField variableField = getVariableField(variableName);
        int fieldIndex = model.getVariables().getFieldIndex(variableField);
        methodCode.append("ensureVariableNotNull(").append(fieldIndex).append(");").append(lineSeparator);
        return generateVariableGet(variableField);
    }

    /**
     * Common lookup for the string-named get, set and not-null helpers; a null from the model
     * becomes a CGException naming the variable.
     */
    private DataField getVariableField(String variableName) throws CGException {
		DataField variableField = model.getVariable(variableName);
        if (variableField == null)
            throw new CGException(new StringBuilder().append("Undefined variable ").append(variableName).toString());
		return variableField;
	}
    
    /**
     * Plain variable names get the same index guard as generateVariableGetNoNull. Any other text
     * is compiled as a formula expression: its leading statements, already terminated, are
     * appended to methodCode, and the last element is returned as the value expression with no
     * not-null guard.
     */
    public String generateFormulaGetNoNull(String variableName, StringBuffer methodCode, FlowElement flowElm, String executionContext) throws CGException {
    	if(AbstractFlowElement.isVariable(variableName, model)) {
	        DataField variableField = getVariableField(variableName);
	        int fieldIndex = model.getVariables().getFieldIndex(variableField);
	        methodCode.append("ensureVariableNotNull(").append(fieldIndex).append(");").append(lineSeparator);
	        return generateVariableGet(variableField);
    	} else {
    		String[] codeArray = evaluateFormula(variableName, true, flowElm, executionContext);
    		for (int i = 0; i < codeArray.length - 1; i++) {
				String code = codeArray[i];
				methodCode.append(code);
			}
    		return codeArray[codeArray.length-1];
    	}
    }
    
    /**
     * Compiles an assignment into a variable or formula target. The target is first compiled with
     * its type; if that type, after fixDynaType, is a section, the formula becomes
     * "<target>.SecReplaceAllElements($temp1)", otherwise "<target> = $temp1". $temp1 is
     * registered with that type and bound to the value expression, e.g. target "Qty" and value "x"
     * compile "Qty = $temp1" with $temp1 bound to x, and all resulting statements are appended.
     */
    public void generateFormulaSet(String variableName, String value, StringBuffer methodCode, FlowElement flowElm, String executionContext) throws CGException {
    	AbstractFlowElement.isVariable(variableName, model);
    	GeneratedCode generatedCode = evaluateFormulaWithType(variableName, true, flowElm, executionContext);
    	Object returnType = generatedCode.getReturnType();
    	returnType = TypeFunctions.fixDynaType(returnType);
    	String tempVarName = "$temp1";
    	if(returnType instanceof DataFieldSection) {
    		variableName = new StringBuilder().append(variableName).append(".SecReplaceAllElements(").append(tempVarName).append(")").toString();
    	} else {
    		variableName = new StringBuilder().append(variableName).append(" = ").append(tempVarName).toString();
    	}
    	String[] codeArray = evaluateFormula(variableName, false, new String[]{tempVarName}, new Object[]{returnType}, new String[]{value}, flowElm, executionContext);
    	appendCodeArray(codeArray, methodCode);
    }

	/**
	 * Appends all elements in order, the final one after the loop.
	 */
	private void appendCodeArray(String[] codeArray, StringBuffer methodCode) {
		for (int i = 0; i < codeArray.length -1; i++) {
			String code = codeArray[i];
			methodCode.append(code);
		}
		methodCode.append(codeArray[codeArray.length-1]);
	}

    /**
     * Throws CGException for an undefined name; the DataField overload writes through the design
     * space without any lookup.
     */
    public String generateVariableSet(String variableName, String value) throws CGException {
        DataField variable = getVariableField(variableName);
        return generateVariableSet(variable, value);
    }

    public String generateVariableSet(DataField variable, String value) throws CGException {
        return ds.getFieldSetString(PROCESS_VARIABLES, variable, value);
    }

    public String generateVariableIsNull(String variable) throws CGException {
        return ds.getFieldIsNull(PROCESS_VARIABLES, model.getVariable(variable));
    }
    
    public String generateVariableSetNull(String variable) throws CGException {
        return ds.getFieldSetNull(PROCESS_VARIABLES, model.getVariable(variable));
    }

    /**
     * Activity names are instance name plus suffix, e.g. "Send1" and "Activity" give
     * "Send1Activity"; two elements with the same instance name would produce the same method
     * name.
     */
    public String getFlowElementVariableName(FlowElement elm, String suffix) throws CGException {
        return new StringBuilder().append(elm.getInstanceName()).append(suffix).toString();
    }

    public abstract FlowElementCG getFlowElementCG(FlowElement element) throws CGException;

    /**
     * Pairs a field found by name lookup with its namesake in the referenced original format. Note
     * that getField returns the original-format field and getOriginalField returns the one found
     * by the lookup.
     */
    class RefFieldContext implements DataFormatContext.FieldContext{

        DataField refField;
        DataField originalField;

        public RefFieldContext(DataField refField, DataField originalField) {
            this.refField = refField;
            this.originalField = originalField;
        }

        public DataField getOriginalField() {
            return originalField;
        }

        public DataField getField() {
            return refField;
        }
    }

    public DataFormatCGContext getDataFormatCGContext() throws CGException {
        return getDataFormatCGContext(getGeneratedClass());
    }

    /**
     * Reparents the variables format to the message flow, then builds a new resolver on every call
     * whose only local format is the variables format, and hands it with the target class to
     * ds.createFormulaContext.
     */
    public DataFormatCGContext getDataFormatCGContext(GeneratedClass generatedClass) throws CGException {
        MessageFlowVariablesFormat variables = model.getVariables();
        variables.setParent(model.getParent());
        DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(model.getParent(), new DataFormat[]{variables}, null) {

    		// Climbs section by section until it reaches a field whose parent format has no
    		// enclosing section, i.e. the outermost field; a field already at top level is
    		// returned as is.
    		DataField findRootParentField(DataField fld) {
                while (true) {
                    DataFormat parent = fld.getParentFormat();
                    if (parent.getParentSection() == null) {
                        return fld;
                    }
                    fld = parent.getParentSection();
                }

            }

            // For a field inside a ReferenceDataFormat, returns the field of the same name in the
            // format it references; for any other field, null.
            DataField getReferencedField(DataField fld) {
            	DataFormat parent = fld.getParentFormat();
            	if (parent instanceof ReferenceDataFormat) {
            		ReferenceDataFormat rdf = (ReferenceDataFormat) parent;
            		DataField refField = rdf.getOriginalFormat().getField(fld.getName());
                    return refField;
                }
                return null;
            }

            // Searches the local formats first, and the global formats only when includeGlobals is
            // set and nothing was found locally. A hit inside a reference format, except in the
            // resources tree, is wrapped in a RefFieldContext so that access paths can still be
            // built from the field's position under the variables; every other hit gets a plain
            // context.
            @Override
            public DataFormatContext.FieldContext getFieldFromName(String name, boolean includeGlobals) {
            	DataField fld = null;
                fld = findFieldInFormats(name, formats);
                if (fld == null && includeGlobals) {
                    fld = findFieldInFormats(name, globalFormats);
                }
                if (fld == null)
                    return null;

                DataField refField = getReferencedField(fld);
                if (!isResourceField(fld) && refField != null)
                    return new RefFieldContext(refField, fld);
                else
                    return DataFormatContext.FieldContextImpl.create(fld);
            }

            @Override
            public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
                // For reference contexts the path is built from the field found by name, since
                // that is the one placed under the variables tree; the fld argument is then not
                // used.
                if (fieldContext instanceof RefFieldContext) {
                    RefFieldContext refFieldContext = (RefFieldContext) fieldContext;
                    DataField originalField = refFieldContext.getOriginalField();
                    if (isResourceField(originalField))
                        return getFieldAccessName0(originalField, ds);
                    return getFieldAccessName0(originalField, ds);
                } else
                    return getFieldAccessName0(fld, ds);
            }

            // Resource fields are recognised by the type of their root format.
            private boolean isResourceField(DataField originalField) {
                return originalField.getRootFormat() instanceof ResourcesDataFormat;
            }

            // Chains design-space access strings from "_variables" through each section that
            // encloses fld, outermost first. When the last step is a section whose format is a
            // reference format, the result is wrapped in a cast to the referenced original format.
            // On CGException the stack trace is printed and an empty string is returned.
            public  String getFieldAccessName0(DataField fld, DesignSpace ds) {
                try {
                    List fieldList = prepareFieldList(fld);
                    String fullAccess = PROCESS_VARIABLES;
                    for (int i = 0; i < fieldList.size(); i++) {
                        DataField dataField = (DataField) fieldList.get(i);
                        fullAccess = ds.getFieldAccessString(fullAccess, dataField);
                        if (i == fieldList.size() - 1) {
                            if (dataField instanceof DataFieldSection) {
                                DataFieldSection sec = (DataFieldSection) dataField;
                                if (sec.getSectionFormat() instanceof ReferenceDataFormat) {
                                    ReferenceDataFormat refFormat = (ReferenceDataFormat) sec.getSectionFormat();
                                    DataFormat original = refFormat.getOriginalFormat();
                                    fullAccess = ds.encloseElementInCast(original, fullAccess);
                                }
                            }
                        }
                    }
                    return fullAccess;

                } catch (CGException e) {
                    e.printStackTrace();
                }

                return "";
            }
        };

        DataFormatCGContext cxt = ds.createFormulaContext(resolver, generatedClass);
        return cxt;
    }

    /**
     * Collects the sections enclosing fld, outermost first; fld itself is not added. For field X
     * in section S inside top-level section T, the walk adds S, inserts T in front of it, stops
     * because T's parent format has no section, and returns [T, S]; a top-level field gives an
     * empty list.
     */
    static List prepareFieldList(DataField fld)
    {
        List fieldList = new ArrayList();
        DataFormat parent = fld.getParentFormat();
        for (DataFieldSection sec = parent.getParentSection(); sec != null;
                sec = parent.getParentSection())
        {
            parent = sec.getParentFormat();
            fieldList.add(0, sec);
            if (parent.getParentSection() == null)
            {
                break;

            }
        }

        return fieldList;
    }

    /**
     * Registers a name with a type once: the first call stores it and returns true, a repeat with
     * an equal type returns false, and a different type throws CGException. E.g. ("i", "int")
     * twice gives true then false, and ("i", "long") afterwards throws.
     */
    public boolean createVariableIfNotExists(String name, String type) throws CGException {
        String existingType = (String) variables.get(name);
        if (existingType == null) {
            variables.put(name, type);
            return true;
        } else if (!existingType.equals(type)) {
            throw new CGException("");
        } else {
            return false;
        }
    }

    public ProjectScope getProjectScope() {
        return ds.getProjectScope();
    }
    
    /*
     * appends the formula's leading statements followed by an "if(" block opened on its result
     */
    public void evaluateFormulaCondition(String formula, StringBuffer appendTo, FlowElement flowElm, String executionContext) throws CGException {
    	// The result expression goes into the condition unterminated because expression is true;
    	// the caller has to close the block opened here.
    	String[] codeArray = evaluateFormula(formula, true, flowElm, executionContext);
    	for (int i = 0; i < codeArray.length-1; i++) {
			appendTo.append(codeArray[i]);
		}
    	appendTo.append("if(").append(codeArray[codeArray.length-1]).append(") {").append(lineSeparator);
    }

    public void evaluateFormulaStatements(String formula, StringBuffer appendTo, FlowElement flowElm, String executionContext) throws CGException {
    	// Compiled as statements, so every element, the last included, carries a terminator, and
    	// all of them are appended.
    	String[] codeArray = evaluateFormula(formula, false, flowElm, executionContext);
    	for (int i = 0; i < codeArray.length; i++) {
			appendTo.append(codeArray[i]);
		}
    }    
    
    /**
     * variables, types and languageNames are parallel arrays: entry i registers a temporary
     * variable with that name, type and target-language name before the formula is compiled. The
     * context id combines the element's instance name and executionContext, and formula errors are
     * rethrown as CGException.
     */
    public String[] evaluateFormula(String formula, boolean expression, String[] variables, Object[] types,
    		String[] languageNames, FlowElement flowElm, String executionContext) throws CGException {
    	try {
            DataFormatCGContext cxt = getDataFormatCGContext(getGeneratedClass());
            cxt.setDefaultField(null, prepareContextId(flowElm, executionContext));
            for (int i = 0; i < variables.length; i++) {
            	cxt.addTemporaryVariable(variables[i], types[i], languageNames[i]);
			}
			String[] codeArray = cxt.generateFormulaMapping(formula);
			terminate(codeArray, expression, cxt);
			return codeArray;
    	} catch(FormulaException e) {
    		throw new CGException("Formula error", e);
    	}
    }
    
    /**
     * Same as the overload above, without temporary variables.
     */
    public String[] evaluateFormula(String formula, boolean expression, FlowElement flowElm, String executionContext) throws CGException {
        try {
            DataFormatCGContext cxt = getDataFormatCGContext(generatedClass);
            cxt.setDefaultField(null, prepareContextId(flowElm, executionContext));
			String[] codeArray = cxt.generateFormulaMapping(formula);
			terminate(codeArray, expression, cxt);
			return codeArray;
    	} catch(FormulaException e) {
    		throw new CGException("Formula error", e);
    	}
    }

	/**
	 * Terminates in place: every element but the last gets the context's line terminator plus a
	 * space, and the last is terminated only when expression is false. E.g. ["a", "b", "c"] with
	 * expression true becomes ["a<t> ", "b<t> ", "c"], where <t> is what
	 * getStatementLineTerminator returns for that element.
	 */
	public static void terminate(String[] codeArray, boolean expression,
			DataFormatCGContext cxt) {
		for (int i = 0; i < codeArray.length-1; i++) {
			codeArray[i] = new StringBuilder().append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i])).append(" ").toString();
		}
		if(!expression && codeArray.length > 0) {
			codeArray[codeArray.length-1] = new StringBuilder().append(codeArray[codeArray.length-1]).append(cxt.getStatementLineTerminator(codeArray[codeArray.length-1])).toString();
		}
	}
    
    /**
     * E.g. instance "Send1" with executionContext "Exec" gives "Send1Exec".
     */
    public static String prepareContextId(FlowElement flowElm, String executionContext) {
		return new StringBuilder().append(flowElm.getInstanceName()).append(executionContext).toString();
	}

	/**
	 * Like evaluateFormula, but also keeps the formula's type. Leading statements are terminated
	 * here without the trailing space that terminate adds, and the result is a new GeneratedCode
	 * holding the terminated array and the original return type.
	 */
	public GeneratedCode evaluateFormulaWithType(String formula, boolean expression, FlowElement flowElm,
			String executionContext) throws CGException {
		try {
			DataFormatCGContext cxt = getDataFormatCGContext(generatedClass);
			cxt.setDefaultField(null, prepareContextId(flowElm, executionContext));
			GeneratedCode generatedCode = cxt.generateCodeWithType(formula);
			String[] codeArray = generatedCode.getCode();
			for (int i = 0; i < codeArray.length-1; i++) {
				codeArray[i] = new StringBuilder().append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i])).toString();
			}
			if(!expression) {
				codeArray[codeArray.length-1] = new StringBuilder().append(codeArray[codeArray.length-1]).append(cxt.getStatementLineTerminator(codeArray[codeArray.length-1])).toString();
			}
			return new GeneratedCode(codeArray, generatedCode.getReturnType());
		} catch(FormulaException e) {
			throw new CGException("Formula error", e);
		}
	}

}
