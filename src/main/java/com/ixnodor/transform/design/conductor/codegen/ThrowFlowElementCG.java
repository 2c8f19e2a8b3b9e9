/*
 * Generates code for a throw element. It resolves the element's input formula to an expression and
 * wraps it in a throw statement built by the context for the target language.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ThrowFlowElement;

public class ThrowFlowElementCG extends AbstractServiceElementFlowElementCG{
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        ThrowFlowElement throwFlowElement = (ThrowFlowElement) elm;
        String inputVariableName = throwFlowElement.getInputVariableName();
        // Any statements the formula needs are appended to invokeCode first, so they come before
        // the throw. "Code" is the property name passed along for the formula.
        String exStr = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, elm, "Code");
        invokeCode.append(cxt.generateThrowStatement(exStr));
        return invokeCode.toString();
    }

}
