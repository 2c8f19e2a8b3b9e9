/*
 * Generates Java source that sends a step's input to a port through a sendToPort call with a new
 * context; no init code is produced. The port name is either quoted as a literal or, when it is
 * marked as a formula, evaluated at run time.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.SendFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;

public class SendFlowElementCG extends AbstractServiceElementFlowElementCG {
    
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer initCode = new StringBuffer();
        return initCode.toString();
    }

    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        SendFlowElement sendFlowElement = (SendFlowElement) elm;
        StringBuffer invokeCode = new StringBuffer();
        
        String portName = getPortName(sendFlowElement, cxt);
	    String outputGet = cxt.generateFormulaGetNoNull(sendFlowElement.getInputVariableName(), invokeCode, elm, SendFlowElement.INPUT);
	    String cxtName = generateNewContextCode(sendFlowElement, invokeCode, cxt);
        
        // For a formula the first character is stripped before evaluation; the leading returned
        // entries are statements appended first, and the last is the expression passed as the port
        // name.
        if (ServiceFlowElementHelper.isFormula(portName)) {
            String formula = portName.substring(1);
            String[] portNameCodes = cxt.evaluateFormula(formula, true, elm, "Send");
            for (int i = 0; i < portNameCodes.length - 1; i++) {
                String s = portNameCodes[i];
                invokeCode.append(s);
            }
            String portNameCode = portNameCodes[portNameCodes.length-1];
            invokeCode.append("sendToPort(").append(portNameCode).append(", ").append(outputGet).append(", ").append(cxtName).append(");").append(lineSeparator);
        } else {
            // A literal port name is quoted, with Unicode escaping as the context specifies.
            invokeCode.append("sendToPort(").append(getQuotedString(portName, cxt.useUnicodeEscape())).append(", ").append(outputGet).append(", ").append(cxtName).append(");").append(lineSeparator);
        }
                
        return invokeCode.toString();
    }
    
    String getPortName(FlowElement elm, FlowElementCGContext cxt) {
        SendFlowElement sendFlowElement = (SendFlowElement) elm;
        String portName = sendFlowElement.getPortName();
        return portName;
    }

}
