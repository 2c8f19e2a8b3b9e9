/*
 * Lets a flow element generator supply code for the opening (start true) or closing (start false)
 * boundary of its enclosing scope.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.ScopedFlowElement;

public interface ScopedFlowElementCG extends FlowElementCG {
    public String generateScopeBoundary(ScopedFlowElement elm, FlowElementCGContext cxt, boolean start) throws CGException;

}
