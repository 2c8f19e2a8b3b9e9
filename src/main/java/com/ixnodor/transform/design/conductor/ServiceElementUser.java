package com.ixnodor.transform.design.conductor;

/**
 * Implemented by FlowElements that use one or more ServiceElements.
 */
public interface ServiceElementUser {
    
    /**
     * Returns the names of the service elements this element reads within the given flow.
     */
    public String[] getAccessedServiceElementNames(MessageFlow messageFlow);
}
