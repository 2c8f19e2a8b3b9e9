/*
 * Generates a switch case's body as the code sequence of its nested flow model, using the shared
 * helper in StructuredFlowElementCG. A case whose model has no root elements produces empty code.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;

public class SwitchCaseFlowElementCG extends StructuredFlowElementCG {
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        return generateSequenceCode((AbstractStructuredFlowElement)elm, cxt).toString();
    }
}
