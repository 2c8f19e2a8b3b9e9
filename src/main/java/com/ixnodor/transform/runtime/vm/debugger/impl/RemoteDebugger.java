/*
 * Makes the debugger logic of AbstractDebugger reachable over RMI by exporting itself on
 * construction and unexporting itself on detach.
 */
package com.ixnodor.transform.runtime.vm.debugger.impl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The debugger of this VM, exported for RMI so that a designer in another process can drive it.
 * It listens to the VM from its creation until detach, which also withdraws it from RMI.
 */
public class RemoteDebugger extends AbstractDebugger {
    public RemoteDebugger() throws RemoteException {
        super();
        // Port 0 lets RMI choose any free port.
        UnicastRemoteObject.exportObject(this, 0);
        attach();
    }

    public void detach() {
        super.detach();
        try {
            // The value true forces the unexport even while remote calls are in progress. A
            // debugger that is no longer exported raises NoSuchObjectException, which is logged as
            // a warning rather than thrown.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            log.warn(e.getMessage());
        }
    }
}
