/*
 * Generates branching code for a condition flow element. The condition formula is emitted first,
 * followed by the yes port's sequence, a closing brace, an else block and the no port's sequence.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.IfFlowElement;

public class IfFlowElementCG extends AbstractFlowElementCG {
    /**
     * In a sequence, this element is followed only by the generated call to it.
     */
    public String generateSequenceCodeAfter(FlowElement currentNode, FlowElementCGContext cxt) throws CGException {
        String callCode = cxt.generateFlowElementCallCode(currentNode);
        StringBuffer toRet = new StringBuffer();
        toRet.append(callCode);
        return toRet.toString();
    }

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        IfFlowElement ifFlowElement = (IfFlowElement) elm;
        String condition = ifFlowElement.getConditionString();
        cxt.evaluateFormulaCondition(condition, invokeCode, elm, "Condition");
        generateSequenceCodeFrom(ifFlowElement.getYesOutputPort(), invokeCode, cxt);
        // This brace closes the block that evaluateFormulaCondition is relied on to open in
        // invokeCode. Without that opening, the braces would not balance.
        invokeCode.append("}").append(lineSeparator);
        invokeCode.append("else { ").append(lineSeparator);
        generateSequenceCodeFrom(ifFlowElement.getNoOutputPort(), invokeCode, cxt);
        invokeCode.append("}").append(lineSeparator);
        return invokeCode.toString();
    }

}
