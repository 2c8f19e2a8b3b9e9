/*
 * Emits a custom element's user-written code by passing its code string to the context's
 * formula-statement evaluator. The generated statements are appended to a fresh buffer, which
 * becomes the element's execute code.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;

/**
 * This class is responsible for generating the code for a CustomFlowElement
 */
public class CustomFlowElementCG extends AbstractFlowElementCG {

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        CustomFlowElement customElm = (CustomFlowElement)elm;
        StringBuffer customCode = new StringBuffer();
        String code= customElm.getCodeString();
        // The string is not emitted verbatim: the evaluator translates it and appends the
        // statements, with "Code" as the label of the evaluated property.
        cxt.evaluateFormulaStatements(code, customCode, elm, "Code");
        return(customCode.toString());
    }

}
