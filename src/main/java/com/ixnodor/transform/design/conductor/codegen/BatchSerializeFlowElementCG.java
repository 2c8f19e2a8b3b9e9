/*
 * Generates Java source text for a batch-serialize flow element. Each execution emits a
 * writeBatchMessage call for one input object. The closing scope boundary emits a finishBatch call
 * that passes the output variable. Both paths first emit the message-format object code and a new
 * context variable, then refer to them by name in the emitted call. The opening boundary produces
 * an empty string.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.BatchSerializeFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ScopedFlowElement;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class BatchSerializeFlowElementCG extends SerializeFlowElementCG implements ScopedFlowElementCG {

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.ScopedFlowElementCG#generateScopeBoundary(com.ixnodor.transform.design.conductor.ScopedFlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext, boolean)
     */
    
    public String generateScopeBoundary(ScopedFlowElement elm,
            FlowElementCGContext cxt, boolean start) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        // Only the closing boundary (start false) emits code. For the opening boundary the buffer
        // stays empty, so "" is returned.
        if(!(start)){
            // Create object and set message format variable.
            createMessageFormatCode(elm, cxt, invokeCode);
            
            BatchSerializeFlowElement serializeElm = (
                    BatchSerializeFlowElement)elm;
            
            // context.
            String cxtName = generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);
            String variableGet = cxt.generateVariableGet(serializeElm.getOutputVariableName());
            // The emitted statement's arguments are, in order: the quoted instance name, the
            // message-format variable, the output variable getter and the new context name. The
            // format variable must already have been declared by createMessageFormatCode above.
            invokeCode.append("finishBatch(").append(
                    getQuotedString(elm.getInstanceName(), true)).append(",").append(getMessageFormatVariableName(elm, cxt)).append(", ").append(variableGet).append(",").append(cxtName).append(");").append(lineSeparator);
        }
        return(invokeCode.toString());
    }
    
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        // Create object and set message format variable.
        createMessageFormatCode(elm, cxt, invokeCode);
        
        SerializeFlowElement serializeElm = (SerializeFlowElement)elm;
        
        // InputVariables.
        String getMessageObject = cxt.generateFormulaGetNoNull(serializeElm.getInputVariableName(), invokeCode, elm, SerializeFlowElement.INPUT);
        
        // context.
        String cxtName = generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);
        
        // operation.
        String variableGet = cxt.generateVariableGet(serializeElm.getOutputVariableName());
        
        // The arguments are, in order: the instance name, the format variable, the input object
        // expression, the output variable expression, the cascade-exceptions flag printed as the
        // literal true or false, and the context name. generateFormulaGetNoNull may already have
        // appended preparatory statements to invokeCode, so they come before this call.
        invokeCode.append("writeBatchMessage(").append(
                getQuotedString(elm.getInstanceName(), true)).append(
                ",").append(getMessageFormatVariableName(elm, cxt)).append(
                ", ").append(getMessageObject).append(",").append(variableGet).append(
                ",").append(serializeElm.isCascadeExceptions()).append(
                ", ").append(cxtName).append(");").append(lineSeparator);
        
        serializeElm.isCascadeExceptions();
        return(invokeCode.toString());
    }

}
