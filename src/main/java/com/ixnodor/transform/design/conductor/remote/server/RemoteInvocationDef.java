/*
 * Pairs a flow name with a protocol; both are plain strings with no checks, filled either by the
 * two-argument constructor or by the setters.
 */
package com.ixnodor.transform.design.conductor.remote.server;

/**
 * One message flow that may be invoked remotely: the flow's name and the protocol it is served on,
 * as read from a remoteInvocationDef element of the remote services file.
 */
public class RemoteInvocationDef {
    private String name;
    private String protocol;

    /**
     * Leaves name and protocol null until the setters are called.
     */
    public RemoteInvocationDef() {
    }

    public RemoteInvocationDef(String name, String protocol) {
        this.name = name;
        this.protocol = protocol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
