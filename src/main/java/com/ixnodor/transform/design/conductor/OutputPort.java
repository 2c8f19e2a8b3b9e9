/*
 * An immutable protocol-and-device pair: both values are fixed by the constructor and there are no
 * setters, so a changed port needs a new instance.
 */
package com.ixnodor.transform.design.conductor;

/**
 * The protocol and device of a send element as older flow files store them; SendFlowElement turns
 * it into a MessageFlowOutputPort of the flow.
 */
public class OutputPort {
    String protocol;
    String device;

    public OutputPort(String protocol, String device) {
        this.protocol = protocol;
        this.device = device;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDevice() {
        return device;
    }
}
