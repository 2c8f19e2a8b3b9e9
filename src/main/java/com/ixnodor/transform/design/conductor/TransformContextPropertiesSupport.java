package com.ixnodor.transform.design.conductor;

/**
 * Interface that is used by the message flow elements to set TransformContextProperties.
 */
public interface TransformContextPropertiesSupport extends FlowElement {
    /**
     * Gets TransformContextProperties for this flow component.
     */
    public TransformContextProperties getTransformContextProperties();
    
    /**
     * Returns true if exceptions are to be cascaded.
     */
    public boolean isCascadeExceptions();
    
    /**
     * Sets whether exceptions are to be cascaded.
     */
    public void setCascadeExceptions(boolean cascadeExceptions);
    
}
