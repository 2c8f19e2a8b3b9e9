/*
 * Callback interface through which a debugger reports pauses and events to the party that
 * registered it, possibly in another process. Every method declares RemoteException, as RMI
 * requires of a Remote interface, so a lost connection reaches the debugger as that exception.
 */
package com.ixnodor.transform.runtime.vm.debugger;

import com.ixnodor.transform.runtime.vm.VMEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told by a debugger when the VM pauses, at a breakpoint or after a step, and of every event while
 * events are enabled. A listener in another process is reached through RMI; the call returns when
 * the VM may go on.
 */
public interface DebugListener extends Remote {
    public void onBreakpoint(Breakpoint breakpoint) throws RemoteException;

    public void onStep() throws RemoteException;

    public void onEvent(VMEvent event) throws RemoteException;
}
