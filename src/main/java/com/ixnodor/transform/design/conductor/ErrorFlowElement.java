package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * <code>ErrorFlowElement</code> represents the error handler element of a MessageFlow.
 * 
 * 
 */
public class ErrorFlowElement extends AbstractFlowElement {

    public Port getInputPort() {
        return input;
    }

    public ErrorFlowElement() {
        super("Error Handler");
        // Single input port labelled "Err". The field keeps it so getInputPort can return it.
        addInputPort(input = new DefaultPort(this, "Err"));
    }

    DefaultPort input;

    /**
     * @inheritDoc Overrides the superclass method. Does nothing.
     * 
     */
    @Override
    public void validate(MessageFlow messageFlow,
	    ValidationMessageListener listener) {
    }
}
