/*
 * Base for generators of elements that contain their own nested flow model, providing shared code
 * to emit that model's body.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;

import java.util.List;

/**
 * Base code generator for structured elements.
 */
public class StructuredFlowElementCG extends AbstractFlowElementCG{
    /**
     * Takes the first root element of the nested model and lets its generator emit code through
     * generateSequenceCodeAfter. A model with no root elements yields EMPTY.
     */
    protected static String generateSequenceCode(AbstractStructuredFlowElement structElm, FlowElementCGContext cxt) throws CGException{
        List elms = structElm.getStructuredFlowModel().getRootFlowElements();
        if(elms.size()>0){
            // get the first flow element
            FlowElement root = (FlowElement) elms.get(0);
            FlowElementCG flowElmCG = cxt.getFlowElementCG(root);
            return flowElmCG.generateSequenceCodeAfter(root, cxt);
        }
        return EMPTY;
    }
}
