package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Terminates the message flow.
 */
public class TerminateFlowElement extends AbstractFlowElement {

    DefaultPort input;
    
    /**
     * Return the input port of the TerminateFlowElement.
     * @return the input port of the TerminateFlowElement.
     */
    public Port getInputPort() {
        return input;
    }

    /**
     * Creates an empty TerminateFlowElement.
     */
    public TerminateFlowElement() {
        super("Terminate");
        // Input port only and no output port, so no element can follow a terminate.
        addInputPort(input = new DefaultPort(this, "Terminate"));
    }
    
    /**
     * Nothing to check: this element has no settings or variables of its own.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
    }
    
}
