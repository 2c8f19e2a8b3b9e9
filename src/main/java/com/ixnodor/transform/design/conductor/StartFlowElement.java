/*
 * Entry node of a flow. It is named "Start" and its constructor adds a single output port, also
 * named "Start"; validation is left to the inherited checks.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class StartFlowElement extends AbstractFlowElement { 
    DefaultPort output;

    
    public DefaultPort getOutputPort() {
    	return output;
	}
    
	public StartFlowElement() { 
		super("Start");
        // Assigns the field and registers the port in one expression, so getOutputPort returns the
        // very port that was registered.
        addOutputPort(output = new DefaultPort(this, "Start"));
	}
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener); 
    }
}
