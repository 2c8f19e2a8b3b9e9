/*
 * Generates a switch as a chain of nested if/else blocks, one per non-default case, in list order,
 * with the default case's call in the innermost else. Its braces are balanced by counting the else
 * blocks it opens.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.SwitchCaseFlowElement;
import com.ixnodor.transform.design.conductor.SwitchFlowElement;

import java.util.List;

public class SwitchFlowElementCG extends StructuredFlowElementCG {
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        SwitchFlowElement switchFlowElement = (SwitchFlowElement) elm;

        MessageFlowModel model = switchFlowElement.getStructuredFlowModel();
        List flowElements = model.getFlowElementList();
        SwitchCaseFlowElement defaultCase = null;
        int elseCount = 0;

        // Every element of the switch's model is cast to SwitchCaseFlowElement. If more than one
        // is marked default, the last one is kept.
        for (int i = 0; i < flowElements.size(); i++) {
            SwitchCaseFlowElement caseElm = (SwitchCaseFlowElement) flowElements.get(i);
            if (caseElm.isDefault()) {
                defaultCase = caseElm;
            } else {
                String condition = caseElm.getConditionString();
                // Appends the code for this case's condition; the "}" appended after the call
                // closes the block it opens.
                cxt.evaluateFormulaCondition(condition, invokeCode, caseElm, "Condition");
                invokeCode.append(cxt.generateFlowElementCallCode(caseElm));
                invokeCode.append("}").append(lineSeparator);
                invokeCode.append("else { ").append(lineSeparator);
                
                // Counts the open else blocks. For cases A, B and default D the output is "A
                // {callA} else { B {callB} else { callD" and then two closing braces.
                elseCount++;
            }
        }

        // Without a default case the innermost else block is left empty.
        if (defaultCase != null) {
            invokeCode.append(cxt.generateFlowElementCallCode(defaultCase));
        }
        
        for (int i=0; i<elseCount; i++) {
            invokeCode.append("}").append(lineSeparator);
        }
        
        flowElements.size();
        return invokeCode.toString();
    }
}
