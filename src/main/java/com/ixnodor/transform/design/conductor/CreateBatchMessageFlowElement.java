package com.ixnodor.transform.design.conductor;

/**
 * <p>Title: CreateBatchMessageFlowElement</p>
 * <p>Description: This is a batch version of the create message element. </p>
 */
public class CreateBatchMessageFlowElement extends SendFlowElement implements ScopedFlowElement {
    public CreateBatchMessageFlowElement() {
        super("Create Batch Message");
    }

    /**
     * Marks the raw message as this element's output.
     */
    protected String getRawMessageInputOutput() {
        return OUTPUT;
    }
    
    private String scopeActivityName;
    
    public String getScopeActivityName () {
    	return scopeActivityName;
    }
    
}
