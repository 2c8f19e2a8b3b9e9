/*
 * Describes where a flow's send element writes: a port name plus a protocol and a device, all
 * mutable and all possibly null. The one-argument constructor leaves protocol and device unset for
 * later setters, and toString returns only the name.
 */
package com.ixnodor.transform.design.conductor;

/**
 * A named output port of a message flow: the protocol and device that a send element writes its
 * message to.
 */
public class MessageFlowOutputPort implements MessageFlowPort {
    String name;
    String outputProtocol;
    String outputDevice;

    /**
     * Protocol and device stay null until their setters are called.
     */
    public MessageFlowOutputPort(String name) {
        this.name = name;
    }

    public MessageFlowOutputPort(String name, String outputProtocol, String outputDevice) {
        this.name = name;
        this.outputProtocol = outputProtocol;
        this.outputDevice = outputDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutputProtocol() {
        return outputProtocol;
    }

    public void setOutputProtocol(String outputProtocol) {
        this.outputProtocol = outputProtocol;
    }

    public String getOutputDevice() {
        return outputDevice;
    }

    public void setOutputDevice(String outputDevice) {
        this.outputDevice = outputDevice;
    }

    /**
     * Copies the three string references into a new port, and turns a CloneNotSupportedException
     * into an InternalError.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Returns the bare name, which is null if the port was built with a null name.
     */
    public String toString() {
        return name;
    }
}
