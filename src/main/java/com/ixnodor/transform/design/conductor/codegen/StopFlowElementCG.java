/*
 * Generates code for a stop element: one statement that sets a _stopped flag.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;

public class StopFlowElementCG extends AbstractFlowElementCG{
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // The element and context are ignored, so the output is always this same line.
        return new StringBuilder("_stopped = true;").append(lineSeparator).toString();
    }

}
