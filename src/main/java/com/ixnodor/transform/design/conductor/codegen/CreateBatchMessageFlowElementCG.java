/*
 * Generates source that creates a batched message for a send port and assigns it to the element's
 * input variable. At the closing scope boundary it emits a batch-close call for the same port.
 * Both methods create a new context variable first, then resolve the port name in one of two ways.
 * A port name that ServiceFlowElementHelper reports as a formula is evaluated without its first
 * character: all returned code fragments except the last are emitted as statements, and the last
 * is used as the port expression. Any other port name is emitted as a quoted string literal.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.CreateBatchMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ScopedFlowElement;
import com.ixnodor.transform.design.conductor.SendFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;

public class CreateBatchMessageFlowElementCG extends SendFlowElementCG implements ScopedFlowElementCG{

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.SendFlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        SendFlowElement sendFlowElement = (SendFlowElement)elm;
        String invokeCode = null;
        String portName = getPortName(sendFlowElement, cxt);
            StringBuffer invokeCodeBuffer = new StringBuffer();
            // context.
            String cxtName = generateNewContextCode(
                    sendFlowElement, invokeCodeBuffer, cxt);
            /* Creates a batched message for the port and assigns it
             * to the input variable.
             */
            StringBuffer createBatch = new StringBuffer();
            // Formula branch. The port is computed at runtime from the evaluated expression
            // instead of being a fixed name.
            if(ServiceFlowElementHelper.isFormula(portName)) {
                // Drops the first character of the port name before evaluation; the remainder is
                // the formula text.
                String formula = portName.substring(1);
                String [] portNameCodes = cxt.evaluateFormula(formula, true, elm, "Send");
                // evaluateFormula yields preparatory statements followed by one final expression.
                // This loop copies every element except the last, so those statements come before
                // the assignment. A one-element result copies nothing. An empty result would make
                // the index -1 at the next step and throw.
                for (int i = 0; i < portNameCodes.length-1; i++) {
                    String s = portNameCodes[i];
                    invokeCodeBuffer.append(s);                
                }
                String portNameCode = portNameCodes[portNameCodes.length-1];
                // Builds an expression rather than a statement: it becomes the right-hand side of
                // generateVariableSet below, and the semicolon is added there, after this
                // expression's line separator.
                createBatch.append("createBatchedMessage(").append(
                        getQuotedString(elm.getInstanceName(), true)).append(
                        ", ").append(portNameCode).append(", ").append(
                        cxtName).append(")").append(lineSeparator);
            } else {
                createBatch.append("createBatchedMessage(").append(
                    getQuotedString(elm.getInstanceName(),true)).append(", ").append(
                    getQuotedString(portName, cxt.useUnicodeEscape())).append(", ").append(
                    cxtName).append(")").append(lineSeparator);
            }
            // Stores the new batched message in the element's input variable. Later batch calls in
            // the generated code can then use that variable.
            invokeCodeBuffer.append(cxt.generateVariableSet(
                    sendFlowElement.getInputVariableName(), createBatch.toString()))
                    .append(";").append(lineSeparator);
            invokeCode = invokeCodeBuffer.toString();
            
            
        return(invokeCode);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.ScopedFlowElementCG#generateScopeBoundary(com.ixnodor.transform.design.conductor.ScopedFlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext, boolean)
     */
    
    public String generateScopeBoundary(ScopedFlowElement scopedFlowElement,
            FlowElementCGContext cxt, boolean start) throws CGException {
        String invokeCode = null;
        // Only the closing boundary produces code; the opening boundary returns an empty string.
        if(!start){
            CreateBatchMessageFlowElement sendFlowElement = (CreateBatchMessageFlowElement)scopedFlowElement;
            StringBuffer invokeCodeBuffer = new StringBuffer();
            String portName = getPortName(sendFlowElement, cxt);
            
                // context.
                String cxtName = generateNewContextCode(sendFlowElement, invokeCodeBuffer, cxt);
                // This branch only runs when start is false, so the name here resolves to
                // closeBatchSend.
                String methodName = start ? "initBatchSend":"closeBatchSend";
                if(ServiceFlowElementHelper.isFormula(portName)) {
                    String formula = portName.substring(1);
                    String [] portNameCodes = cxt.evaluateFormula(formula, true, sendFlowElement, "Send");
                    for (int i = 0; i < portNameCodes.length-1; i++) {
                        String s = portNameCodes[i];
                        invokeCodeBuffer.append(s);                
                    }
                    String portNameCode = portNameCodes[portNameCodes.length-1];
                    // Unlike the execute path, this call is a complete statement, so it ends with
                    // ");" and a line separator.
                    invokeCodeBuffer.append(methodName).append("(").append(
                            getQuotedString(scopedFlowElement.getInstanceName(), true)).append(
                            ", ").append(portNameCode).append(", ").append(cxtName).append(");").append(lineSeparator);
                } else {
                    invokeCodeBuffer.append(methodName).append("(").append(
                            getQuotedString(scopedFlowElement.getInstanceName(), true)).append(
                            ", ").append(getQuotedString(portName, cxt.useUnicodeEscape())).append(", ").append(cxtName).append(");").append(lineSeparator);
                } 
                invokeCode = invokeCodeBuffer.toString();
        }
        else{
            invokeCode = "";
        }
        return(invokeCode);
    }
}
