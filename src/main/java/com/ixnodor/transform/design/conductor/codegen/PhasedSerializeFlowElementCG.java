/*
 * Generates Java source for a step that writes its input message through a phased serializer,
 * emitting one writePhasedMessage call for each execution. As a scoped element it also supplies
 * scope boundary code: nothing at the start, and at the finish the message format and a new
 * context, which ScopeCG places in the enclosing structure's finally block.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PhasedSerializeFlowElement;
import com.ixnodor.transform.design.conductor.ScopedFlowElement;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class PhasedSerializeFlowElementCG extends SerializeFlowElementCG implements ScopedFlowElementCG {

    public String generateScopeBoundary(ScopedFlowElement elm, FlowElementCGContext cxt, boolean start) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        
        // Only the finish boundary produces code; for start the returned string is empty, so the
        // element adds nothing to the scope start code.
        if (!start) { // finish
            createMessageFormatCode(elm, cxt, invokeCode);
            PhasedSerializeFlowElement serializeElm = (PhasedSerializeFlowElement) elm;
            
            generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);
            cxt.generateVariableGet(serializeElm.getOutputVariableName());
        }
        return invokeCode.toString();
    }

    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        
        createMessageFormatCode(elm, cxt, invokeCode);
        
        PhasedSerializeFlowElement serializeElm = (PhasedSerializeFlowElement) elm;

        String getMessageObject = cxt.generateFormulaGetNoNull(serializeElm.getInputVariableName(), invokeCode, elm, SerializeFlowElement.INPUT);
        String cxtName = generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);
        
        String variableGet = cxt.generateVariableGet(serializeElm.getOutputVariableName());
        String serializerId = serializeElm.getSerializerId();
        // Without an explicit serializer id the instance name is used, so an element named Ser1
        // emits writePhasedMessage("Ser1", ...).
        if (serializerId == null) {
            serializerId = elm.getInstanceName();
        }
        // The cascade flag is appended as the literal true or false.
        invokeCode.append("writePhasedMessage(")
            .append(getQuotedString(serializerId, true))
            .append(",")
            .append(getMessageFormatVariableName(elm, cxt))
            .append(", ")
            .append(getMessageObject)
            .append(",")
            .append(variableGet)
            .append(",")
            .append(serializeElm.isCascadeExceptions())
            .append(", ")
            .append(cxtName)
            .append(");")
            .append(lineSeparator);
        serializeElm.isCascadeExceptions();
        return invokeCode.toString();
    }
}
