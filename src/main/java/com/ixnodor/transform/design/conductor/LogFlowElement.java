/*
 * Pass-through flow step labelled "Logger", with one input port and one output port.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class LogFlowElement extends DirectedFlowElement {
    DefaultPort input;
    DefaultPort output;

    /**
     * Creates a new instance of LogFlowElement
     */
    public LogFlowElement() {
        super("Logger");
        addInputPort(input=new DefaultPort(this, "In"));
        addOutputPort(output=new DefaultPort(this, "Out"));

        // The input port takes data of any object type.
        input.addPortData("INPUT", Object.class.getName());
    }

    public Port getInputPort() {
        return input;
    }

    public Port getOutputPort() {
        return output;
    }

    /**
     * Adds no validation messages of its own.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
    }
}
