package com.ixnodor.transform.design.conductor.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.FlowElementCGManager;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCGContext;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCG;
import com.ixnodor.transform.design.ui.conductor.FlowElementManager;

import java.util.List;

/**
 * Java variant of the flow-element context. It emits generated Java source as strings and takes
 * element generators from the set registered under "Java/EJB".
 */
public class JavaFlowElementCGContext extends AbstractFlowElementCGContext {
    FlowElementCGManager cgManager;

    public JavaFlowElementCGContext(ProcessMessageFlowModel model, GeneratedClass cls, DesignSpace ds) {
        super(model, cls, ds);
        FlowElementManager flowElementManager = FlowElementManager.getFlowElementManager();
        // The "Java/EJB" key selects the generator set that getFlowElementCG consults. A different
        // key would give a different set of element generators.
        cgManager = flowElementManager.getOrCreateCGManager("Java/EJB");
    }
    /**
     * Generates the statement that sets the given variable to the exception value.
     * @param variable
     * @param value
     * @return the generated assignment code
     */
    public String generateExceptionVariableSet(String variable, String value) throws CGException {
        // Exception variables are assigned the same way as ordinary variables.
        return generateVariableSet(variable, value);
    }
    /**
     * Returns the code generator for the given flow element.
     * @param elm
     * @return flow element code generator
     * @throws CGException if no code generator is available
     */
    @Override
    public FlowElementCG getFlowElementCG(FlowElement elm) throws CGException {
    	FlowElementCG flowElementCG = cgManager.getFlowElementCG(elm);
    	// A missing generator becomes a CGException that names the element type, so callers never
    	// receive a null generator.
    	if( null == flowElementCG ){
    		throw new CGException( "No code generator for flow element " + elm.getType());
    	}
    	return flowElementCG;
    }
    public String checkServiceVariableNull(String varName) {
        return varName + " == null";
    }
    /**
     * Generates code that creates a new context to be used in the rule.
     * @param cxtVarName
     * @return the generated code
     */
    public String generateNewContextCode(String cxtVarName) {
        StringBuffer invokeCode = new StringBuffer();
        // The statement ends with lineSeparator, so callers can append the next statement
        // directly.
        invokeCode.append("TransformContext " + cxtVarName + " = createNewContext();").append(lineSeparator);
        return invokeCode.toString();
    }
    public String getResultTypeStr(DesignerType designerMessageType) {

        return "Result";
    }
    public String getResultTypeStr(String className) {

        return "Result";
    }
    /**
     * Returns the class string to be used while declaring variables to hold a list of objects
     * @return a string
     */
    public String getObjectListClass() {
        return "Object[]";
    }
    /**
     * Returns the class string of object to be used while declaring variables to hold an Object
     * @return a string
     */
    public String getObjectClass() {
        return "Object";
    }
    /**
     * Returns a string to construct a list to hold Object(s), the objects included in the list correspond to the ones
     * passed in, and are in the same order as the strings in the list.
     * @param args objects to be added to the list
     * @return a string
     */
    public String createObjectList(List args) {
        StringBuffer objectListBuffer = new StringBuffer();
        objectListBuffer.append("new Object[] {");

        // Each entry must be a String or a ClassCastException follows. Null entries become the
        // literal null. Example: ["a", null, "b"] gives "new Object[] {a, null, b}", and an empty
        // list gives "new Object[] {}".
        for (int i = 0; i < args.size(); i++) {
            String s = (String) args.get(i);
            if (i > 0)
                objectListBuffer.append(", ");
            if (s == null)
                objectListBuffer.append("null");
            else
                objectListBuffer.append(s);
        }
        objectListBuffer.append("}");
        return objectListBuffer.toString();
    }
    public String getNullObject() {
        return "null";
    }
    public String generateThrowStatement(String exStr) {
        // The cast lets exStr have any static type. If the value is not a TransformException at
        // run time, the generated code throws ClassCastException instead.
        return "throw (TransformException)(" + exStr + ");" + lineSeparator;
    }
    public String generateExceptionCatchStart(NormalizedFormat exceptionFormat, String exceptionLocalvar) {
        String className = getDesignSpace().getPackageQualifiedClassName(exceptionFormat);
        StringBuffer exceptionHandlerBuffer = new StringBuffer();
        exceptionHandlerBuffer.append("catch(").append(className).append(" ").append(exceptionLocalvar).append(") {")
                .append(lineSeparator);
        return exceptionHandlerBuffer.toString();
    }
    
    /*
     * This function generates the catch for the java.lang.Exception type.
     */
    @Override
    public String generateExceptionTransformRuntimeExceptionCatchStart(NormalizedFormat exceptionFormat, String exceptionLocalvar) {
        StringBuffer exceptionHandlerBuffer = new StringBuffer();
        // The exception format is not consulted, and the clause always catches
        // java.lang.Exception. Java rejects a narrower catch placed after it, so it must come
        // after any specific catch clauses in the same try.
        exceptionHandlerBuffer.append("catch(").append("Exception ").append(" ").append(exceptionLocalvar).append(") {")
                .append(lineSeparator);
        return exceptionHandlerBuffer.toString();
    }
    
    public String rawDataToInputSource(String valueStr,String varName)  {
    	// varName must resolve to a declared variable. Binary values are wrapped in
    	// ByteArrayInputSource, raw message values pass unchanged, and every other type is wrapped
    	// in StringInputSource. Example: a binary variable with value "buf" gives "new
    	// ByteArrayInputSource(buf)".
    	DataField inputVariable = getVariable(varName);
		if (inputVariable.getType() == DataTypeConstants.DESIGNER_BINARY_TYPE){
			valueStr = new StringBuilder("new ByteArrayInputSource(").append(valueStr).append(")").toString();
		}else if (inputVariable.getType() != DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE)
		{
			valueStr =new StringBuilder("new StringInputSource(").append(valueStr).append(")").toString();
		}
		return valueStr;
    }

    public String getLanguageName() {
        return "java";
    }
    @Override
    protected String getDefinitionNamePrefix() {

        return "";
    }
    @Override
    protected String getAccessForDefinition() {
        return "private ";
    }
    @Override
    public String getExceptionThrows() {
        // Generated methods declare these three exceptions, so generated code may throw no other
        // checked exceptions.
        return "throws TransformException, RemoteException, NamingException";
    }
}
