/*
 * Defines the Resume flow element, which has a single input port and reports no validation errors.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class ResumeFlowElement extends AbstractFlowElement {
    /**
     * Gets the input port.
     */
    public Port getInputPort() {
        return input;
    }

    /**
     * Creates an instance of this class.
     */
    public ResumeFlowElement() {
        super("Resume");
        // Assigns the field and registers the same port in one expression, so getInputPort returns
        // the port that was registered.
        addInputPort(input = new DefaultPort(this, "Reusme"));
    }

    public void validate(MessageFlow messageFlow,
        ValidationMessageListener listener) {
    	messageFlow.getModel();
    }

    // ports
    DefaultPort input;
}
