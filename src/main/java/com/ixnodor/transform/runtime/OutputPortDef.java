/*
 * An immutable record of three strings, the name, the protocol and the device, fixed at
 * construction and read through getters.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;

/**
 * An output port of a message flow: its name, the output protocol it sends with and the output
 * device it sends to.
 */
public class OutputPortDef implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three fields are final, so a port definition cannot change after construction; nulls are
     * stored as given.
     */
    private final String name;
    private final String protocol;
    private final String outputDevice;

    public OutputPortDef(String name, String protocol, String outputDevice) {
        this.name = name;
        this.protocol = protocol;
        this.outputDevice = outputDevice;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getOutputDevice() {
        return outputDevice;
    }
}
