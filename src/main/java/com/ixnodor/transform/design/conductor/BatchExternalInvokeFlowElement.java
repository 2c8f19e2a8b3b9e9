package com.ixnodor.transform.design.conductor;

/**
 * <p>Title: BatchExternalInvokeFlowElement</p>
 * <p>Description: A structured flow element for batch invocation </p>
 */
public class BatchExternalInvokeFlowElement extends AbstractStructuredFlowElement {

    public BatchExternalInvokeFlowElement() {
        this(null);
    }

    /**
     * A null model makes the parent create an empty inner model.
     */
    public BatchExternalInvokeFlowElement(MessageFlowModel model) {
        super("Batch Invoke", model);
    }
}
