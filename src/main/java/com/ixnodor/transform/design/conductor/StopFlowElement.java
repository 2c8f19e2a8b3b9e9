/*
 * Terminal node of a flow. It is named "Stop" and its constructor adds a single input port, also
 * named "Stop"; validation is left to the inherited checks.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class StopFlowElement extends AbstractFlowElement { 
    DefaultPort input;

    
	public Port getInputPort() {
    	return input;
	}
	
	public StopFlowElement() { 
		super("Stop");
        // Assigns the field and registers the port in one expression, so getInputPort returns the
        // very port that was registered.
        addInputPort(input = new DefaultPort(this, "Stop"));
	}
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener); 
    }
}
