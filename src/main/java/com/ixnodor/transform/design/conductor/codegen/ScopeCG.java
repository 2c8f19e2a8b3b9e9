/*
 * Builds the start and end code of scoped elements and places it around the generated body of a
 * structured flow element or a flow model. Both strings are computed once in the constructor from
 * each matching ScopedFlowElementCG, and every emitting method does nothing when both are empty.
 * Callers use beforeStart to declare a first-time flag, onFirst to run the start code once, and
 * scopeStart with scopeEnd to put the end code in a finally block.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ScopedFlowElement;
import com.ixnodor.transform.design.conductor.StructuredFlowElement;

import java.util.List;

public class ScopeCG {
    String startScope;
    String endScope;
    boolean hasScopedActivities;

    private static String lineSeparator = FlowElementCG.lineSeparator;
    private String isFirstVarName;

    public ScopeCG(StructuredFlowElement structuredFlowElement, FlowElementCGContext cxt) throws CGException {
        startScope = generateScope(structuredFlowElement, cxt, true);
        endScope = generateScope(structuredFlowElement, cxt, false);
        hasScopedActivities = startScope.length() > 0 || endScope.length() > 0;
        // The flag name is "first" plus the instance name, so instance Loop1 gives firstLoop1.
        isFirstVarName = "first" + structuredFlowElement.getInstanceName();
    }
    
    public ScopeCG(MessageFlowModel flowModel, String instanceName, FlowElementCGContext cxt) throws CGException {
        startScope = generateScope(flowModel, instanceName, cxt, true);
        endScope = generateScope(flowModel, instanceName, cxt, false);
        hasScopedActivities = startScope.length() > 0 || endScope.length() > 0;
        // A null instance name gives firstflow.
        isFirstVarName = "first" + (instanceName == null ? "flow" : instanceName);
    }

    public boolean hasScopedActivities() {
        return hasScopedActivities;
    }
    
    /**
     * Must precede onFirst in the generated code, because onFirst tests and clears the flag
     * declared here.
     */
    public void beforeStart(StringBuffer whileCode) throws CGException {
        if (hasScopedActivities) {
            whileCode.append("boolean ").append(isFirstVarName).append(" = true;").append(lineSeparator);
        }
    }
    
    public void onFirst(StringBuffer whileCode) {
        if (hasScopedActivities) {
            whileCode.append("if(").append(isFirstVarName).append(") {").append(lineSeparator);
    
            whileCode.append(startScope);
            whileCode.append(isFirstVarName).append(" = false;").append(lineSeparator);
            whileCode.append("}").append(lineSeparator);
        }
    }
    
    public void onFinish(StringBuffer whileCode) {
        if (hasScopedActivities) {
            whileCode.append(endScope);
        }
    }

    public static String generateScope(FlowElement elm, FlowElementCGContext cxt, boolean start) throws CGException {
        StructuredFlowElement structuredFlowElement = (StructuredFlowElement)elm;
        String instanceName = structuredFlowElement.getInstanceName();
        MessageFlowModel flowModel = structuredFlowElement.getStructuredFlowModel();
        return generateScope(flowModel, instanceName, cxt, start);
    }
    
    /**
     * An element is selected when it is unscoped and a direct child, or when its scope name equals
     * instanceName; && binds tighter than ||, and with a null instanceName only the first case
     * applies. Each selected element's generator must be a ScopedFlowElementCG or the cast fails,
     * and their outputs are concatenated in list order.
     */
    public static String generateScope(MessageFlowModel flowModel, String instanceName, FlowElementCGContext cxt, boolean start) throws CGException {
        List childElms = flowModel.getFlowElementList(false);
        List elms = flowModel.getFlowElementList(true);
    
        StringBuffer toRet = new StringBuffer();
        for (int i=0; i < elms.size(); i++) {
            FlowElement flowElement = (FlowElement)elms.get(i);
            if (flowElement instanceof ScopedFlowElement) {
                ScopedFlowElement scopedFlowElement = (ScopedFlowElement)flowElement;
                String scopeName = scopedFlowElement.getScopeActivityName();
                // unscoped direct children, or elements explicitly scoped to this instance
                if (scopeName == null && childElms.contains(scopedFlowElement) || (instanceName != null && instanceName.equals(scopeName))) {
                    ScopedFlowElementCG elementCG = (ScopedFlowElementCG) cxt.getFlowElementCG(scopedFlowElement);
                    toRet.append(elementCG.generateScopeBoundary(scopedFlowElement, cxt, start));
                }
            }
        }
        return toRet.toString();
    }

    public void scopeStart(StringBuffer code) {
        if (hasScopedActivities) {
            code.append("try {").append(lineSeparator);
        }
    }

    /**
     * The end code sits in finally, so it runs both on normal completion and when the scoped body
     * throws.
     */
    public void scopeEnd(StringBuffer code) {
        if (hasScopedActivities) {
            code.append("}").append(lineSeparator);
            code.append("finally {").append(lineSeparator);
            
            onFinish(code);
            
            code.append("}").append(lineSeparator);
        }
    }

}
