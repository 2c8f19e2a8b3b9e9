package com.ixnodor.transform.design.conductor;

/**
 * Common interface for flow elements embedded in another activity
 * element.
 */
public interface ScopedFlowElement extends FlowElement {
    /**
     * Gets the name of the flow activity that scopes this
     * flow element.
     *
     * @return The name of the flow activity that scopes this
     * flow element.
     */
    public String getScopeActivityName();
}
