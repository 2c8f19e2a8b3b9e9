/*
 * Generates an if/else chain for a decision element. Each case's condition opens a block through
 * the context, followed by that case port's sequence code. Each later case nests inside the
 * previous else, and the default port's sequence sits innermost. generateSequenceCodeAfter returns
 * only the context's call code for the element itself.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.DecisionCasePort;
import com.ixnodor.transform.design.conductor.DecisionFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;

/**
 * This class is responsible for generating the code for DecisionFlowElement. 
 */
public class DecisionFlowElementCG extends AbstractFlowElementCG {
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.ServiceFlowElementCG#generateSequenceCodeAfter(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    @Override
    public String generateSequenceCodeAfter(
            FlowElement currentNode, FlowElementCGContext cxt)
            throws CGException {
        // Returns just the call code for this element, with no sequence of following elements.
        String callCode = cxt.generateFlowElementCallCode(currentNode);
        StringBuffer toRet = new StringBuffer();
        toRet.append(callCode);
        return toRet.toString();
    }
    
    /*
    if(condition1){ 
       //codegenforSequenceForcCaseport/defaultport. 
    }else{
       //codegenforSequenceForcCaseport/defaultport.
    }
     */
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        DecisionFlowElement decisionFlowElement = (DecisionFlowElement)elm;
        int elseCount = 0;
        for(int i = 0; i < decisionFlowElement.getCaseCount(); i++){
            DecisionCasePort casePort = decisionFlowElement.getCase(i);
            String condition = casePort.getCondition();
            // The context opens the conditional block for this case; the "}" appended after the
            // case sequence closes it. The label carries the case index, for example Condition0 or
            // Condition1.
            cxt.evaluateFormulaCondition(condition, invokeCode, elm, "Condition" + i);
            generateSequenceCodeFrom(casePort, invokeCode, cxt);
            invokeCode.append("}").append(lineSeparator);
            // Every case, including the last, leaves an else block open, and elseCount counts
            // them. With two cases the shape is if{A} else { if{B} else { default } }, which needs
            // two closing braces.
            invokeCode.append("else { ").append(lineSeparator);
            elseCount++;
        }
        // The default port's sequence sits in the innermost else. With zero cases it is emitted
        // alone, with no braces around it.
        generateSequenceCodeFrom(decisionFlowElement.getDefaultPort(), invokeCode, cxt);

        // Add the end braces.
        for(int i = 0; i < elseCount; i++){
            // Closes each else block opened in the loop, once per case, so the braces balance.
            invokeCode.append("}").append(lineSeparator);
        }
        return invokeCode.toString();    
    }
}
