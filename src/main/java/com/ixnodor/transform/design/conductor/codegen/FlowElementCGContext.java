package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowPort;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.IOUtil;

import java.util.List;

/**
 * Gives flow element generators access to variables, formula evaluation and language-specific code
 * snippets for the message flow being generated.
 */
public interface FlowElementCGContext {
    public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * @return The runtime Variables 
     */
    public MessageFlowVariablesFormat getVariables();

    /**
     * Callers treat a null result as "not a variable" and evaluate the name as a formula instead.
     */
    public DataField getVariable(String name);

    public DataField getQualifiedVariable(String name);

    String generateVariableIsNull(String name) throws CGException;

    String generateVariableSetNull(String name) throws CGException;

    /**
     * Generates the code that evaluates the given name in the scope and returns it
     * cast as an object
     */
    public String generateVariableGetAsObject(String name) throws CGException; // It can only be an object reference here.

    /**
     * The first argument is the variable name and the second is the expression assigned to it.
     * Callers in this package append the terminating ';' themselves.
     */
    public String generateVariableSetAsObject(String name, String generatedCode) throws CGException;

    /**
     * Returns the Variable as an Object without any null checking done on the variable..Generally this is done for services
     * where they have complex objects and they are not allowed for running NullChecking on all variables.
     * At this point we probably only need a variable set as NoNull..
     */
    public String generateVariableGetNoNull(String name, StringBuffer statements) throws CGException;

    /**
     * Returns the Formula Variable as an Object without any null checking done on the variable..Generally this is done for services
     * where they have complex objects and they are not allowed for running NullChecking on all variables.
     */
    public String generateFormulaGetNoNull(String formula, StringBuffer statements, FlowElement elm, String idxStr) throws CGException;

    /**
     * Generates the code that evaluates the given name in the scope and returns it
     */
    public String generateVariableGet(String name) throws CGException;

    public String generateVariableGet(DataField dataField) throws CGException;

    public String generateQualifiedVariableGetAsObject(String name, FlowElement elm, String qualifierKey) throws CGException;

    public String generateVariableSet(DataField dataField, String rhs) throws CGException;

    public String generateVariableSet(String name, String rhs) throws CGException;

    public void generateFormulaSet(String formula, String rhs, StringBuffer statements, FlowElement elm, String idxStr) throws CGException;

    public String generateExceptionVariableSet(String name, String rhs) throws CGException;

    String getFlowElementVariableName(FlowElement elm, String propertyName) throws CGException;

    /**
     * Utility method to generate the code to call the specific flow element. Used inside <code> generateExecuteFlowElementCode </code>
     * methods for performing the call operation.     
     */
    public String generateFlowElementCallCode(FlowElement elm) throws CGException;

    /**
     * Wrapper method to generate the code that can be invoked from an external source.
     */
    public String generateFlowElementInvokeWrapperCode(FlowElement elm, String constructorCode) throws CGException;

    /**
     * Wrapper method to generate the code that can be invoked from an external source.
     */
    public Object generateFlowElementHelperWrapperCode(FlowElement elm, String constructorCode, String executeCode) throws CGException;

    public String getHelperMethodName(FlowElement elm, String suffix) throws CGException;

    /**
     * Wrapper method to generate the code that can be invoked from an external source.
     */
    public String generateFlowElementInvokeWrapperHeaderCode(FlowElement elm, String throwException) throws CGException;

    /**
     * Returns the code generator class for the specific node
     */
    public FlowElementCG getFlowElementCG(FlowElement elm) throws CGException;

    public DataFormatCGContext getDataFormatCGContext() throws CGException;

    public DataFormatCGContext getDataFormatCGContext(GeneratedClass clazz) throws CGException;

    /**
     * IfFlowElementCG closes the yes branch with '}' and then writes else, so the statements
     * appended here must end inside an opened if block.
     */
    void evaluateFormulaCondition(String formula, StringBuffer statements, FlowElement elm, String idxStr) throws CGException;

    void evaluateFormulaStatements(String formula, StringBuffer statements, FlowElement elm, String idxStr) throws CGException;

    /**
     * idxStr keeps names generated for separate evaluations apart, e.g. "Condition", "Code" or
     * "_arg0".
     */
    public String[] evaluateFormula(String formula, boolean libraryMode, FlowElement elm, String idxStr) throws CGException;

    public String[] evaluateFormula(String formula, boolean libraryMode, String[] parameterVariableKeys, Object[] parameterVariableDataTypes,
            String[] parameterVariableNames, FlowElement elm, String idxStr) throws CGException;

    /**
     * Callers treat all code lines except the last as statements to emit first. They use the last
     * line as the value expression and the return type to pick its boxing.
     */
    public GeneratedCode evaluateFormulaWithType(String formula, boolean libraryMode, FlowElement elm, String idxStr) throws CGException;

    boolean createVariableIfNotExists(String name, String qualifierKey) throws CGException;

    public ProjectScope getProjectScope();

    public ProcessMessageFlowModel getModel();

    public DesignSpace getDesignSpace();

    public MessageFlowPort getMessageFlowPort(String qualifierKey);

    String checkServiceVariableNull(String qualifierKey); // returns the check if the variable is null if object or if string length is 0

    public String getObjectFieldSeparator();

    /**
     * Returns the data object class name
     */
    public String getDataObjectDeclClassName();

    public String generateNewContextCode(String objectStr);

    public LanguageType getLanguageType(DesignerType designerType);

    public String getResultTypeStr(DesignerType designerType);

    public String getResultTypeStr(String loopIdxVar);

    public String getObjectListClass();

    /**
     * Type name used to declare the generated result variables, such as messageFlowResult.
     */
    public String getObjectClass();

    /**
     * Entries are source expressions in argument order. ExternalInvokeFlowElementCG passes null
     * for inputs with no value.
     */
    public String createObjectList(List objectListArgs);

    public String getNullObject();

    public String generateThrowStatement(String string);

    /**
     * Generates the code string that is to be placed at the beginning of a catch block that catches the Exception passed by
     * the <code> exceptionVar </code> string.
     */
    public String generateExceptionCatchStart(NormalizedFormat format, String exceptionVar);

    public String generateExceptionTransformRuntimeExceptionCatchStart(NormalizedFormat format, String exceptionVar);

    /**
     * Assert the activity is supported.
     * @param fe The flow element instance being set
     * @throws CGException
     */
    public void assertActivitySupported(FlowElement fe) throws CGException;

    public String rawDataToInputSource(String variableName, String methodName);

    public String getLanguageName();

    /**
     * Passed to getQuotedString when generated string literals are built.
     */
    public boolean useUnicodeEscape();

    public void clearHelperMethods();

    public List getHelperMethods();

    public void addHelperMethod(Object helperMethod);

    public String getExceptionThrows();

    public void generateCheckStop(StringBuffer currentBuffer);

    public GeneratedClass getGeneratedClass();

    MessageFlow getMessageFlow();
}
