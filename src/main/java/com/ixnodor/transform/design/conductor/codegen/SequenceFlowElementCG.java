/*
 * Generates a sequence's child code wrapped by ScopeCG, so scoped children get their start code
 * before the children run and their end code in a finally block. The first-time flag is declared
 * just before the try and onFirst runs the start code right away, so the flag is set and cleared
 * in the same pass.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.SequenceFlowElement;

public class SequenceFlowElementCG extends StructuredFlowElementCG {
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        SequenceFlowElement sequenceFlowElement = (SequenceFlowElement) elm;

        StringBuffer seqCode = new StringBuffer();
        ScopeCG scopeCG = new ScopeCG(sequenceFlowElement, cxt);
        scopeCG.beforeStart(seqCode);
        scopeCG.scopeStart(seqCode);

        scopeCG.onFirst(seqCode);

        seqCode.append(generateSequenceCode((AbstractStructuredFlowElement)elm, cxt));

        scopeCG.scopeEnd(seqCode);
        
        return seqCode.toString();
    }

}
