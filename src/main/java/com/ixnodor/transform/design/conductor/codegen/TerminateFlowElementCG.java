/*
 * Generates code for a terminate element: a statement that throws TransformRuntimeException, so
 * the running process ends by exception.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.TerminateFlowElement;

public class TerminateFlowElementCG extends AbstractServiceElementFlowElementCG {
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {

        StringBuffer invokeCode = new StringBuffer();
        TerminateFlowElement element = (TerminateFlowElement) elm;
        // The message is a fixed literal; nothing from the element is included in it.
        invokeCode.append("throw new TransformRuntimeException(\"Process terminated\");").append(lineSeparator);
        return invokeCode.toString();
    }
}
