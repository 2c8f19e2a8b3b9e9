/*
 * Generates a while loop from a loop flow element: optional init statements, a scope around the
 * loop, a condition checked at the top of each pass, a call to a helper method holding the body
 * sequence, and optional increment statements.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.LoopFlowElement;

public class LoopFlowElementCG extends StructuredFlowElementCG {

    /**
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        LoopFlowElement loopElm = (LoopFlowElement)elm;
        StringBuffer loopCode = new StringBuffer();
        if (loopElm.getInit() != null) {
            cxt.evaluateFormulaStatements(loopElm.getInitString(), loopCode, elm, "Init");
        }
        
        ScopeCG scopeCG = new ScopeCG(loopElm, cxt);
        scopeCG.beforeStart(loopCode);
        scopeCG.scopeStart(loopCode);
        
        
        String bodyMethodName = cxt.getHelperMethodName(elm, "Body");
        
        
        // The loop is written as while(true) so the condition can be evaluated by formula code
        // inside it; when the condition fails, the emitted else branch breaks out.
        loopCode.append("while(true) {").append(lineSeparator);
        cxt.evaluateFormulaCondition(loopElm.getConditionString(), loopCode, elm, "Condition");
        scopeCG.onFirst(loopCode);
        String whileBodyCode =  generateSequenceCode(loopElm, cxt);
        loopCode.append(bodyMethodName).append("();").append(lineSeparator); 
        cxt.generateCheckStop(loopCode);
        
        loopCode.append("}").append(lineSeparator);
        loopCode.append("else {").append(lineSeparator);
        loopCode.append("break;").append(lineSeparator);
        loopCode.append("}").append(lineSeparator);
        // Increment statements come after the if/else, so they only run on passes where the body
        // ran.
        if (loopElm.getIncrement() != null) {
            cxt.evaluateFormulaStatements(loopElm.getIncrementString(), loopCode, elm, "Increment");
        }
        
        Object whileBodyMethod = cxt.generateFlowElementHelperWrapperCode(elm, "Body", whileBodyCode);
        loopCode.append("}").append(lineSeparator);
        
        scopeCG.scopeEnd(loopCode);
        
        // The body sequence is registered as a separate helper method, called by name inside the
        // loop.
        cxt.addHelperMethod(whileBodyMethod);
        return loopCode.toString();
    }

}
