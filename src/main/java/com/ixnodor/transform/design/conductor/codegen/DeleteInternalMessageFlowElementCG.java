/*
 * Generates code that deletes a message object through the element's persistence manager. It emits
 * the manager setup code, evaluates the input variable into a non-null expression, and creates a
 * new context. It then casts the input to NormalizedObject and calls removeMessage with it and the
 * context.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InternalMessageFlowElement;

/**
 * Deletes an object from the PersistManager.
 *
 */
public class DeleteInternalMessageFlowElementCG extends PersistManagerInternalMessageFlowElementCG {

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.codegen.PersistManagerInternalMessageFlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        // Create Persister code. 
        createPersistenceManagerCode(elm, cxt, invokeCode);

        InternalMessageFlowElement internalElm = (
                InternalMessageFlowElement)elm;
        
        // Any preparatory statements produced for the input formula are appended to invokeCode
        // here, before the cast statement that uses the expression.
        String getInternalMessage = cxt.generateFormulaGetNoNull(internalElm.getInputVariableName(), invokeCode, elm, InternalMessageFlowElement.INPUT);
        
        String cxtName = generateNewContextCode(internalElm, invokeCode, cxt);
        // The cast in the emitted code requires the input to be a NormalizedObject at runtime; any
        // other object raises ClassCastException there.
        invokeCode.append("NormalizedObject nobj = (NormalizedObject)").append(getInternalMessage).append(";").append(lineSeparator);
        // The manager variable is declared by createPersistenceManagerCode above, which must run
        // first for this reference to compile.
        invokeCode.append(getPersistenceManagerVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator()).append("removeMessage(nobj,").append(cxtName).append(");").append(lineSeparator);
        return invokeCode.toString();
    }

}
