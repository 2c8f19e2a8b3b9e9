/*
 * Generates source that creates a message object from a named message definition. The element's
 * message name selects a service object whose variable is declared through the inherited
 * service-element helpers. Execution assigns that object's createObject() result to the output
 * variable, then emits any initializer formula statements. The same message name drives the init
 * code, the format variable's name, and the project-scope lookup that isSystemException uses to
 * test for an ExceptionMessage flagged as a system exception.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.CreateMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.exception.ExceptionMessage;

/**
 * This class is responsible for generating the code for CreateMessageFlowElement
 * 
 */
public class CreateMessageFlowElementCG extends AbstractServiceElementFlowElementCG {

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG#generateInitFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    
    @Override
    public String generateInitFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        return generateInitFlowElementCode(elm, getMessageName(elm), cxt);
    }

    /**
     * Appends the code that sets up the service object for this element's message name. The
     * variable named by getMessageFormatVariableName is only valid in emitted code after this
     * runs.
     */
    void createMessageFormatCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code)
            throws CGException {
        createServiceElementCode(elm, getMessageName(elm), cxt, code);
    }

    
    @Override
    protected String getMessageFormatVariableName(FlowElement elm, FlowElementCGContext cxt) {
        return getServiceObjectVariableName(elm, getMessageName(elm), cxt);
    }

    /**
     * Every method here reaches the message name through this cast, so any element that is not a
     * CreateMessageFlowElement causes a ClassCastException.
     */
    String getMessageName(FlowElement elm) {
        CreateMessageFlowElement createMessageFormatFlowElement = (CreateMessageFlowElement)elm;
        return createMessageFormatFlowElement.getMessageName();
    }
    
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        CreateMessageFlowElement createMessageFormatFlowElement = (CreateMessageFlowElement)elm;
        String outputVariableName = createMessageFormatFlowElement.getOutputVariableName();
        
        // Create the code for the message format variable.
        createMessageFormatCode(elm, cxt, invokeCode);
        // Forms the creation expression from the format variable, the context's object-field
        // separator and createObject(). The format code appended just above must come first so the
        // variable exists.
        String callInput = getMessageFormatVariableName(elm, cxt) + cxt.getObjectFieldSeparator() +"createObject()";
        invokeCode.append(cxt.generateVariableSet(outputVariableName, callInput))
            .append(';').append(lineSeparator);
        // If initializer exist
        String initializerString = createMessageFormatFlowElement.getInitializerString();
        // A null initializer emits no extra statements; any non-null string, including an empty
        // one, is passed to the evaluator under the label "Init".
        if(initializerString != null){
            cxt.evaluateFormulaStatements(initializerString, invokeCode, createMessageFormatFlowElement, "Init");
        }
        return invokeCode.toString();
    }

    /**
     * Returns false when the lookup finds nothing (null fails instanceof) or finds a message that
     * is not an ExceptionMessage.
     */
    boolean isSystemException(FlowElement elm, FlowElementCGContext cxt){
        IMessage message = getMessage(elm, cxt);
        if(message instanceof ExceptionMessage){
            ExceptionMessage exceptionMessage = (ExceptionMessage)message;
            return(exceptionMessage.isSystemException());
        }else{
            return(false);
        }
    }
    
    private IMessage getMessage(FlowElement elm, FlowElementCGContext cxt){
        // Looks up the message definition by name in the project scope; the result may be null,
        // which isSystemException handles.
        IMessage message = cxt.getProjectScope().getMessage(getMessageName(elm));
        return(message);
    }
}
