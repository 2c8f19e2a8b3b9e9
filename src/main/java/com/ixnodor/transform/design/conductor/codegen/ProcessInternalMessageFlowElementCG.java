/*
 * Generates Java source for a step that passes a data object held in a variable through a named
 * processing of an internal message service and writes the processed object back to the same
 * variable. The service object is set up through the parent's service element helpers, keyed by
 * the element's internal message name. With cascading exceptions, the process2 variant returns a
 * result whose output and exceptions are handled separately; otherwise process returns the object
 * directly.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class ProcessInternalMessageFlowElementCG extends AbstractServiceElementFlowElementCG {
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        return generateInitFlowElementCode(elm, getInternalMessageName(elm), cxt);
    }
    
    void createInternalMessageCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        createServiceElementCode(elm, getInternalMessageName(elm), cxt, code);
    }

    String getInternalMessageVariableName(FlowElement elm, FlowElementCGContext cxt) {
        return getServiceObjectVariableName(elm, getInternalMessageName(elm), cxt);
    }

    /**
     * Requires an InternalMessageFlowElement; the cast fails for any other element.
     */
    String getInternalMessageName(FlowElement elm) {
        InternalMessageFlowElement internalElm = (InternalMessageFlowElement) elm;
        return internalElm.getInternalMessageName();
    }
    
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        
        createInternalMessageCode(elm, cxt, invokeCode);
        
        ProcessInternalMessageFlowElement internalElm = (ProcessInternalMessageFlowElement) elm;
        String processingName = internalElm.getProcessingName();
        String getInternalMessage = cxt.generateVariableGetNoNull(internalElm.getInputVariableName(), invokeCode);
        String cxtName = generateNewContextCode((ServiceFlowElement) elm, invokeCode, cxt);
        String dataObjClassName = cxt.getDataObjectDeclClassName();
        // The input is cast to the data object class and held in the local nobj, which the chosen
        // process call then replaces.
        invokeCode.append(dataObjClassName).append(" nobj = (").append(dataObjClassName).append(")").append(getInternalMessage).append(";").append(lineSeparator);

        String procLiteralCode = toLiteral(processingName, invokeCode, cxt, internalElm, "processing");
        
        // The result local exists only in this branch, so the later handleExceptionResult call is
        // guarded by the same cascade test.
        if (internalElm.isCascadeExceptions()) {
            String resultClass = cxt.getResultTypeStr(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
            invokeCode.append(resultClass).append(" result = ").append(getInternalMessageVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator()).append("process2(").append(procLiteralCode).append(", nobj, ").append(cxtName).append(");").append(lineSeparator);
            invokeCode.append("nobj = (").append(dataObjClassName).append(")result.getOutput();").append(lineSeparator);
        }
        else {
            invokeCode.append("nobj = ").append(getInternalMessageVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator()).append("process(").append(procLiteralCode).append(", nobj, ").append(cxtName).append(");").append(lineSeparator);
        }
        // The input variable also serves as the output: it is overwritten with the processed
        // object, and in the cascade case this happens before the result's exceptions are handled.
        invokeCode.append(cxt.generateVariableSet(internalElm.getInputVariableName(), "nobj")).append(';').append(lineSeparator);

        if (internalElm.isCascadeExceptions()) {
            invokeCode.append("handleExceptionResult(result);").append(lineSeparator);
        }
        return invokeCode.toString();
    }
}
