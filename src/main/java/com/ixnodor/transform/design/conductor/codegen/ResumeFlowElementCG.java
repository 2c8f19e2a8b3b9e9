/*
 * Emits a single statement that sets the generated code's _resume flag to true; the element must
 * be a ResumeFlowElement or the cast fails.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ResumeFlowElement;

public class ResumeFlowElementCG extends AbstractServiceElementFlowElementCG {

    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        ResumeFlowElement element = (ResumeFlowElement) elm;
        return "_resume = true;" + lineSeparator;
    }

}
